/*
 * Plain data holder with numeric identifiers, a date, a decimal amount and a text reason; Lombok's
 * @Data generates its accessors, equals, hashCode and toString, with no validation.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoConsultaDTO {
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long idAto;
    private LocalDate dtEstorno;
    /**
     * BigDecimal keeps the amount exact, with no binary rounding.
     */
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idCancelamento;
    private Long entidade;
    private Long exercicio;
    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;
    private Long idParcelamento;
    private Long idEstornoParcelamento;
    private Long idTipoCredito;
}
