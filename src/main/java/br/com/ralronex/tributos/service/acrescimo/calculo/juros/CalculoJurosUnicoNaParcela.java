/*
 * Yields only 0 or 1. Installment debts always get 1. Otherwise the result is 1 when payment falls
 * in a later month than the due date, or in the same month after the due date when
 * calcularJurosMoraNoMesmoMesVencimento is true. Payment on or before the due date gives 0.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class CalculoJurosUnicoNaParcela implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        if (Boolean.TRUE.equals(parcelado)) {
            return 1L;
        }

        boolean vencido = dataPagamento.isAfter(dataVencimento);

        LocalDate inicioMesDataVencimento = dataVencimento.with(TemporalAdjusters.firstDayOfMonth());
        LocalDate inicioMesDataPagamento = dataPagamento.with(TemporalAdjusters.firstDayOfMonth());

        boolean vencidoNoMesmoMes = vencido && (inicioMesDataVencimento.equals(inicioMesDataPagamento));
        boolean vencidoMesesAnteriores = vencido && (inicioMesDataVencimento.isBefore(inicioMesDataPagamento));
        // && binds tighter than ||, so this reads (flag && vencidoNoMesmoMes) ||
        // vencidoMesesAnteriores. Due 03-10 and paid 03-20 with the flag off gives 0; paid 04-01
        // gives 1.
        return Boolean.TRUE.equals(calcularJurosMoraNoMesmoMesVencimento) && vencidoNoMesmoMes || vencidoMesesAnteriores ? 1L : 0L;
    }
}
