/*
 * Holds column totals of tributo amount rows as a single dataset record. The static factory builds
 * a fresh instance from the rows rather than changing an existing one.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class ArrecadacaoResumoValoresDTO implements DatasetRecord {

    private BigDecimal totalValorPrincipal = BigDecimal.ZERO;

    private BigDecimal totalValorJuros = BigDecimal.ZERO;

    private BigDecimal totalValorMulta = BigDecimal.ZERO;

    private BigDecimal totalValorCorrecao = BigDecimal.ZERO;

    private BigDecimal totalValorDesconto = BigDecimal.ZERO;

    private BigDecimal totalValorLiquido = BigDecimal.ZERO;

    /**
     * Adds each amount column across all rows into a new instance. An empty list yields all zeros,
     * and a null list or a null amount throws NullPointerException. The restituicao flag is not
     * read, so those rows are added like any other. For example, principals 100.00 and 50.5 give
     * 150.50.
     */
    public static ArrecadacaoResumoValoresDTO calcularTotais(List<ArrecadacaoPorTributoValoresDTO> tributos) {
        ArrecadacaoResumoValoresDTO resumo = new ArrecadacaoResumoValoresDTO();
        for (ArrecadacaoPorTributoValoresDTO tributo : tributos) {
            // BigDecimal is immutable, so the sum returned by add must be assigned back or the
            // total stays unchanged.
            resumo.totalValorPrincipal = resumo.totalValorPrincipal.add(tributo.getValorPrincipal());
            resumo.totalValorJuros = resumo.totalValorJuros.add(tributo.getValorJuros());
            resumo.totalValorMulta = resumo.totalValorMulta.add(tributo.getValorMulta());
            resumo.totalValorCorrecao = resumo.totalValorCorrecao.add(tributo.getValorCorrecao());
            resumo.totalValorDesconto = resumo.totalValorDesconto.add(tributo.getValorDesconto());
            resumo.totalValorLiquido = resumo.totalValorLiquido.add(tributo.getValorLiquido());
        }
        return resumo;
    }
}
