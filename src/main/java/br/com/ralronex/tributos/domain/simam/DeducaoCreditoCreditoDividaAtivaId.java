/*
 * Serves as the embeddable composite key joining a DeducaoCreditoDividaAtiva, a
 * CreditoContribuinteItem and a DebitoParcelaTributo through three lazy, non-nullable many-to-one
 * columns. Lombok @Data bases equals and hashCode on all three associations, and JPA requires key
 * classes to be Serializable.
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
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
public class DeducaoCreditoCreditoDividaAtivaId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA", nullable = false)
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem creditoContribuinteItem;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;
}
