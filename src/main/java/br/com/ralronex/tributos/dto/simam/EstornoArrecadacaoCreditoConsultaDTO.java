/*
 * Carries one collection reversal: its number, year, amount and date, and optional ids of the
 * payment, contributor credit item, debit installment or retention involved.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoArrecadacaoCreditoConsultaDTO {
    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;
    private BigDecimal vlEstorno;
    private LocalDate dtEstorno;

    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;
    private Long idRetencao;
}
