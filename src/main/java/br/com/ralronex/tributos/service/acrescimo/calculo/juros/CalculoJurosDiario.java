/*
 * Returns the plain day count from due date to payment via DateUtils.daysBetween; the parcelado
 * and same-month flags are ignored.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

public class CalculoJurosDiario implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        return DateUtils.daysBetween(dataVencimento, dataPagamento);
    }
}
