/*
 * Computes the correction as the variation between the starting index value and the latest value
 * up to the reference date, applied to the tax value. Before the ratio is taken, the starting
 * value is rescaled by each monetary change that falls between the two index dates, so both values
 * are expressed in the same currency unit.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

public class CalculoCorrecaoVariacao implements CalculoCorrecao {
    @Override
    public BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                           LocalDate dataBaseCalculo,
                                           LocalDate dataReferencia,
                                           IndiceComposto indiceComposto,
                                           ValorIndice valorIndiceCorrecao,
                                           List<MudancaMonetaria> correcoesMonetarias) {

        // Throws CalculoCorrecaoException if no index value exists up to the earlier of the
        // composite index's final date and the reference date.
        ValorIndice valorUltimoIndiceCorrecao = CalculoCorrecaoUtils.getUltimoValorIndice(indiceComposto, dataBaseCalculo, dataReferencia);

        BigDecimal indice = valorIndiceCorrecao.getValor();

        // A null or empty list leaves the starting index as it is.
        if (Objects.nonNull(correcoesMonetarias) && !correcoesMonetarias.isEmpty()) {
            for (MudancaMonetaria correcao: correcoesMonetarias) {
                // The window excludes the starting index's date and includes the latest index's
                // date.
                if (correcao.getData().isAfter(valorIndiceCorrecao.getData())
                        && !correcao.getData().isAfter(valorUltimoIndiceCorrecao.getData())) {
                    // Each qualifying change divides the starting index in turn. A change with a
                    // zero monetary value throws ArithmeticException.
                    indice = indice.divide(correcao.getValorMonetario(), CalculoValoresConstants.DEZESSEIS_CASAS_DECIMAIS, RoundingMode.FLOOR);
                }
            }
        }

        // Works out (latest / start − 1) × tax with FLOOR at sixteen decimals. For example, a
        // start of 2000 rescaled by a change of 1000 becomes 2; with a latest value of 2.2 the
        // ratio is 1.1, so a tax of 100 gives 10.
        return valorUltimoIndiceCorrecao.getValor().divide(indice, CalculoValoresConstants.DEZESSEIS_CASAS_DECIMAIS,
                RoundingMode.FLOOR)
                .multiply(valorTributo).subtract(valorTributo)
                .setScale(CalculoValoresConstants.DEZESSEIS_CASAS_DECIMAIS, RoundingMode.FLOOR);
    }
}
