/*
 * Defines the single operation for computing a correction amount on a tax value. It takes the
 * dates, the composite index, the index value chosen for the period and the monetary changes, and
 * each implementation combines its own subset of these into the result.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public interface CalculoCorrecao {
    BigDecimal calculoValorCorrecao(BigDecimal valorTributo,
                                    LocalDate dataBaseCalculo,
                                    LocalDate dataReferencia,
                                    IndiceComposto indiceComposto,
                                    ValorIndice valorIndiceCorrecao,
                                    List<MudancaMonetaria> correcoesMonetarias);
}
