/*
 * Composite key tying a credit monetary-update reversal to a contributor credit item and a debit
 * parcel. Each part is a required, lazily loaded foreign key, and Lombok equals and hashCode span
 * all three, so a row is identified only by the full combination.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class EstornoAtualizacaoMonetariaCreditoContribuinteId implements Serializable {

    /**
     * Hidden from JSON and the metamodel, like the credit item below.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtceatualizamonecredest", referencedColumnName = "idtceatualizamonecredest", nullable = false)
    private EstornoAtualizacaoMonetariaCredito estornoAtualizacaoMonetariaCredito;
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem creditoContribuinteItem;

    /**
     * Unlike the other two parts, this one has no JsonIgnore or MetaModelIgnore mark; column
     * iddebitoparcelareceita must still be non-null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;

}
