/*
 * Computes only the increase a tax value gains when it is corrected by the latest index value
 * available up to the reference date.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class CalculoCorrecaoAtual implements CalculoCorrecao {
    @Override
    public BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                           LocalDate dataBaseCalculo,
                                           LocalDate dataReferencia,
                                           IndiceComposto indiceComposto,
                                           ValorIndice valorIndiceCorrecao,
                                           List<MudancaMonetaria> correcoesMonetarias) {

        // Looks up the latest value on or before the earlier of the composite index's final date
        // and the reference date. If no value is found, this throws CalculoCorrecaoException.
        ValorIndice valor = CalculoCorrecaoUtils.getUltimoValorIndice(indiceComposto, dataBaseCalculo, dataReferencia);

        // Subtracting the original value leaves only the increment: 100 × 1.05 − 100 = 5. No
        // rounding is applied.
        return valorTributo.multiply(valor.getValor()).subtract(valorTributo);
    }
}
