/*
 * Months charged for an incomplete period: the day count is divided by DAYS_PER_MONTH_INCOMP and
 * floored to two places, and any fraction then counts as a full month.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

public class CalculoJurosMesIncompleto implements CalculoJuros {

    private static final BigDecimal VALOR_100 = BigDecimal.valueOf(100);

    @Override
    public Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento) {
        // Multiplying and then dividing by 100 leaves the value unchanged; the final
        // RoundingMode.UP to zero places acts as a ceiling. If the constant were 30, 31 days gives
        // 1.03, which becomes 2.
        return BigDecimal.valueOf(DateUtils.daysBetween(dataVencimento, dataPagamento))
                .divide(BigDecimal.valueOf(DateUtils.DAYS_PER_MONTH_INCOMP.doubleValue()), 2, RoundingMode.FLOOR)
                .multiply(VALOR_100)
                .divide(VALOR_100, 0, RoundingMode.UP)
                .longValue();
    }
}
