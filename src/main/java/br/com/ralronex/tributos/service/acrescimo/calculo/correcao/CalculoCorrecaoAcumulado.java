package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class CalculoCorrecaoAcumulado implements CalculoCorrecao {
    @Override
    public BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                           LocalDate dataBaseCalculo,
                                           LocalDate dataReferencia,
                                           IndiceComposto indiceComposto,
                                           ValorIndice valorIndiceCorrecao,
                                           List<MudancaMonetaria> correcoesMonetarias) {
        // Treats the index value as a percentage, so the result is a fraction of the tax value:
        // 200 × 1.5 / 100 = 3. Dividing by 100 always terminates, so the unbounded divide cannot
        // throw here.
        return valorTributo.multiply(valorIndiceCorrecao.getValor()).divide(BigDecimal.valueOf(100));
    }
}
