/*
 * Composite key that ties one monetary credit update to a CreditoContribuinteItem and a
 * DebitoParcelaTributo. Each part is a lazy many-to-one reference whose join column is also a key
 * column. Equality of the key compares the three referenced objects through Lombok @Data.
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
public class AtualizacaoMonetariaCreditoContribuinteId implements Serializable {

    /**
     * Loaded lazily and hidden from JSON and the metamodel, so serializing the key does not
     * trigger loading of the update.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtceatualizamonecred", referencedColumnName = "idtceatualizamonecred", nullable = false)
    private AtualizacaoMonetariaCredito atualizacaoMonetariaCredito;

    /**
     * Non-null join to the credit item, also excluded from JSON and the metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem creditoContribuinteItem;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;

}
