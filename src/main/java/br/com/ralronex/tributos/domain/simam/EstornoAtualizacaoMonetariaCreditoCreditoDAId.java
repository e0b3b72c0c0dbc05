/*
 * Embeddable composite key pairing one EstornoAtualizacaoMonetariaCreditoDA row with a debt
 * installment id and a CreditoContribuinteItem. It is Serializable, as JPA requires of composite
 * ids, and Lombok @Data bases equals and hashCode on all three fields.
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
import lombok.NoArgsConstructor;

@Embeddable
@NoArgsConstructor
@Data
public class EstornoAtualizacaoMonetariaCreditoCreditoDAId implements Serializable {

    /**
     * Lazy link to the parent through idTceAtualizamoneCredDAEst. It is left out of JSON and the
     * metamodel, so serializing a key never walks back into its parent.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDAEst", referencedColumnName = "idTceAtualizamoneCredDAEst")
    private EstornoAtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

    /**
     * A plain column, not an association, so no entity is loaded for it.
     */
    private Long idDebitoParcelaReceita;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idCreditoContribuinteItem")
    private CreditoContribuinteItem idCreditoContribuinteItem;
}
