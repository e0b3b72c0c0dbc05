/*
 * Computes the full corrected value of a tax by multiplying it by the supplied index value. Unlike
 * the other strategies, it neither subtracts the base nor scales by 100.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class CalculoCorrecaoProgressivo implements CalculoCorrecao {
    @Override
    public BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                           LocalDate dataBaseCalculo,
                                           LocalDate dataReferencia,
                                           IndiceComposto indiceComposto,
                                           ValorIndice valorIndiceCorrecao,
                                           List<MudancaMonetaria> correcoesMonetarias) {
        // Returns the corrected total rather than the increase: 100 × 1.05 = 105. The result is
        // unrounded, and its scale is the sum of both operands' scales.
        return valorTributo.multiply(valorIndiceCorrecao.getValor());
    }
}
