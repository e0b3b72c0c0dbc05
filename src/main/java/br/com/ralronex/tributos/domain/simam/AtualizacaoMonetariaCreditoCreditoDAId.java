/*
 * Composite key combining a monetary credit update DA reference, a raw debit-parcel identifier and
 * a credit-item reference. Lombok @Data generates equals and hashCode over these three parts.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class AtualizacaoMonetariaCreditoCreditoDAId implements Serializable {

    /**
     * Lazy reference that is hidden from JSON and the metamodel; its join column declares no
     * nullable constraint.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDA", referencedColumnName = "idTceAtualizamoneCredDA")
    private AtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

    /**
     * Stored as a plain Long, not as an entity relation.
     */
    private Long idDebitoParcelaReceita;

    /**
     * Despite its name, this field holds the CreditoContribuinteItem entity, not its numeric id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idCreditoContribuinteItem")
    private CreditoContribuinteItem idCreditoContribuinteItem;

}
