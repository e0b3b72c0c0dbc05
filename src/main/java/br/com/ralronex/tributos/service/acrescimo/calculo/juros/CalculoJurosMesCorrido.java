/*
 * Months between the first days of both months, minus one when the due day is on or after the
 * payment day. So due 01-20 and paid 04-10 gives 3 - 1 = 2.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

public class CalculoJurosMesCorrido implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        Long diferencaDias = dataVencimento.getDayOfMonth() >= dataPagamento.getDayOfMonth() ? 1L : 0L;
        return DateUtils.monthsBetween(dataVencimento.withDayOfMonth(1), dataPagamento.withDayOfMonth(1)) - diferencaDias;
    }
}
