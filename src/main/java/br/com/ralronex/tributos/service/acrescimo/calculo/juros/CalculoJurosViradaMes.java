/*
 * Counts month turnovers between the due month and the payment month, plus one when the due date
 * is before the end of its month, capped at the payment date.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.YearMonth;

public class CalculoJurosViradaMes implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        YearMonth yearMonthVencimento = YearMonth.from(dataVencimento);
        YearMonth yearMonthPagamento = YearMonth.from(dataPagamento);
        // Caps at the payment date when payment falls inside the due month. Due 01-15 and paid
        // 03-05 compares against 01-31 and adds one; a due date on the last day adds nothing.
        LocalDate lastTheOfTheVencimentoMonth = yearMonthVencimento.atEndOfMonth().isAfter(dataPagamento) ? dataPagamento : yearMonthVencimento.atEndOfMonth();
        long months = DateUtils.monthsBetween(yearMonthVencimento, yearMonthPagamento);
        if (dataVencimento.isBefore(lastTheOfTheVencimentoMonth)) {
            months++;
        }

        return months;
    }
}
