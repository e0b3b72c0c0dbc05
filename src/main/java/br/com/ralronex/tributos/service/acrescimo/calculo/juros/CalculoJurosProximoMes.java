/*
 * Returns DateUtils.monthsBetween directly, without the day-of-month increment that
 * CalculoJurosAposVencimento adds.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

public class CalculoJurosProximoMes implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        return DateUtils.monthsBetween(dataVencimento, dataPagamento);
    }
}
