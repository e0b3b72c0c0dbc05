/*
 * Embeddable composite key made of five Long values. Lombok generates field-based equals and
 * hashCode, so two keys with equal values match the same row.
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
public class EstornoDeducaoCancelamentoDividaAtivaId implements Serializable {

    private Long idTceDeducaoCreditoDAEst;

    @Column(name = "idDebitoParcelaReceita")
    private Long idDebitoParcelaTributo;

    private Long idCancelamento;

    private Long entidade;

    private Long exercicio;

}
