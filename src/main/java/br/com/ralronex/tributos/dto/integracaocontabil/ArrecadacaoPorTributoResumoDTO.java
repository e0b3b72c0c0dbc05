/*
 * Carries one page of per-tributo amount rows together with grand totals for the whole result.
 * Each total starts at zero, so a summary that is never filled reports 0 rather than null.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

import org.springframework.data.domain.Page;

@Data
public class ArrecadacaoPorTributoResumoDTO {

    Page<ArrecadacaoPorTributoValoresDTO> valoresPaginados;
    /**
     * Set from outside this class. Zero stays here when there are no rows.
     */
    private BigDecimal totalPrincipal = BigDecimal.ZERO;
    private BigDecimal totalJuros = BigDecimal.ZERO;
    private BigDecimal totalMulta = BigDecimal.ZERO;
    private BigDecimal totalCorrecao = BigDecimal.ZERO;
    private BigDecimal totalDesconto = BigDecimal.ZERO;
    private BigDecimal totalRestituicao = BigDecimal.ZERO;
    private BigDecimal totalLiquido = BigDecimal.ZERO;

}
