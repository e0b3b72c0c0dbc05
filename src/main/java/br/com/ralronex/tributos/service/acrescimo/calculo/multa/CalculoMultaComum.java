/*
 * Picks the fine percentage for a debt from a list of fine rules. The rule must match the days of
 * delay and the active-debt and installment flags, and among matching rules the one with the
 * highest day threshold wins.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.multa;

import br.com.ralronex.core.utils.Comparators;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMulta;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.NoArgsConstructor;

import static java.math.BigDecimal.ZERO;

@NoArgsConstructor
public final class CalculoMultaComum {

    public static BigDecimal calculaValorMulta(final List<EntidadeCorrecaoMulta> multas,
                                               final Long numeroDias,
                                               final Boolean dividaAtiva,
                                               final Boolean parcelado,
                                               final LocalDate dataDividaAtiva) {
        // Keeps rules whose threshold is at or below numeroDias and whose flags equal the given
        // ones, then takes the largest threshold. For example, thresholds 0, 30 and 60 with
        // numeroDias 45 select the 30-day rule.
        final EntidadeCorrecaoMulta entidadeCorrecaoMulta = multas.stream()
                .filter(multa -> multa.getNumeroDias() <= numeroDias
                        && multa.getDividaAtiva().equals(dividaAtiva)
                        && multa.getParcelado().equals(parcelado))
                .max(Comparators.comparingField(EntidadeCorrecaoMulta.class, "numeroDias"))
                .orElse(null);

        // When no rule matches, there is no fine.
        if (entidadeCorrecaoMulta == null) {
            return ZERO;
        }

        // For an active debt registered strictly after the rule's cut-off date, the post-cut-off
        // rate replaces the normal rate. That rate yields zero when it is absent or not positive.
        if (Boolean.TRUE.equals(dividaAtiva) && Objects.nonNull(entidadeCorrecaoMulta.getDataCorteDividaAtiva()) &&
                Objects.nonNull(dataDividaAtiva) &&
                dataDividaAtiva.isAfter(entidadeCorrecaoMulta.getDataCorteDividaAtiva())) {

            if (Objects.nonNull(entidadeCorrecaoMulta.getPercentualAposDataCorteDA())
                    && entidadeCorrecaoMulta.getPercentualAposDataCorteDA().compareTo(ZERO) > 0) {
                return entidadeCorrecaoMulta.getPercentualAposDataCorteDA();
            }

            return ZERO;
        }

        return entidadeCorrecaoMulta.getPercentual();
    }
}
