/*
 * Embeddable three-part Long key whose Lombok equals and hashCode compare field values. @Column
 * maps idDebitoParcelaTributo onto column idDebitoParcelaReceita.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class EstornoDeducaoCreditoCreditoDividaAtivaId implements Serializable {

    private Long idTceDeducaoCreditoDAEst;

    private Long idCreditoContribuinteItem;

    @Column(name = "idDebitoParcelaReceita")
    private Long idDebitoParcelaTributo;

}
