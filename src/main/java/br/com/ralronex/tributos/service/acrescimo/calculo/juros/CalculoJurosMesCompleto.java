/*
 * Whole months from the day count: the days are divided by DAYS_PER_MONTH and floored to two
 * places, then longValue drops the fraction. With 30, 75 days gives 2.50, which becomes 2.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

public class CalculoJurosMesCompleto implements CalculoJuros {
    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        return BigDecimal.valueOf(DateUtils.daysBetween(dataVencimento, dataPagamento))
                .divide(BigDecimal.valueOf(DateUtils.DAYS_PER_MONTH.intValue()), 2, RoundingMode.FLOOR)
                .longValue();
    }
}
