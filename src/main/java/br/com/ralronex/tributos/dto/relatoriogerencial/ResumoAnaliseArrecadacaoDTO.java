/*
 * Holds a monthly revenue summary as a month number, two dates and three BigDecimal totals, with
 * accessors generated by Lombok.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResumoAnaliseArrecadacaoDTO {

    private Long mes;

    private LocalDate data;

    private LocalDate dataAtualizacao;

    /**
     * Totals start at zero only through the no-argument constructor; the all-arguments constructor
     * stores whatever it is given, null included.
     */
    private BigDecimal totalDa = BigDecimal.ZERO;

    private BigDecimal totalEx = BigDecimal.ZERO;

    private BigDecimal totalNormal = BigDecimal.ZERO;
}
