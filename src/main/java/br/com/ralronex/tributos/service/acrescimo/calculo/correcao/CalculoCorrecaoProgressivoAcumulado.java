/*
 * Computes a percentage-based correction amount from the supplied index value, using the same
 * formula as the accumulated strategy.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class CalculoCorrecaoProgressivoAcumulado implements CalculoCorrecao {
    @Override
    public BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                           LocalDate dataBaseCalculo,
                                           LocalDate dataReferencia,
                                           IndiceComposto indiceComposto,
                                           ValorIndice valorIndiceCorrecao,
                                           List<MudancaMonetaria> correcoesMonetarias) {
        // The index is read as a percentage: 300 × 2 / 100 = 6. The dates, the composite index and
        // the monetary changes do not affect the result.
        return valorTributo.multiply(valorIndiceCorrecao.getValor()).divide(BigDecimal.valueOf(100));
    }
}
