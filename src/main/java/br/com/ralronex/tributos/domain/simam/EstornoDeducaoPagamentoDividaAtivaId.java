/*
 * Embeddable key for a payment tied to an active-debt deduction reversal: the reversal id, the
 * boleto payment id and the debit installment id, compared on all three.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Embeddable
public class EstornoDeducaoPagamentoDividaAtivaId implements Serializable {

    private Long idTceDeducaoCreditoDAEst;

    @Column(name = "idPagamentoBloqueto")
    private Long idPagamentoBoleto;

    @Column(name = "idDebitoParcelaReceita")
    private Long idDebitoParcelaTributo;
}
