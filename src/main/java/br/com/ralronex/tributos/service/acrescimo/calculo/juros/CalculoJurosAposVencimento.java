/*
 * Counts the months from due date to payment with DateUtils.monthsBetween, then adds one partial
 * month.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

public class CalculoJurosAposVencimento implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        long months = DateUtils.monthsBetween(dataVencimento, dataPagamento);
        // Adds one when payment falls on a later day of the month, so due 01-10 and paid 03-15
        // gets one more.
        if (dataPagamento.getDayOfMonth() > dataVencimento.getDayOfMonth()) {
            months++;
        }
        return months;
    }

}
