/*
 * Holds four BigDecimal balance totals, original and available, each in an overall and a filtered
 * variant. All four start null.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PagamentoCreditoTotalizadorDTO {
    private BigDecimal saldoOriginalTotal;
    private BigDecimal saldoDisponivelTotal;
    private BigDecimal saldoOriginalTotalFiltrado;
    private BigDecimal saldoDisponivelTotalFiltrado;
}
