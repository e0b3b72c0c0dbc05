/*
 * Mutable holder of one reversal record for import validation; Lombok @Data generates getters,
 * setters, equals, hashCode and toString over all thirteen fields.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoLancamentoCreditoValidacaoDTO {

    private Long idTceLancCreditoEst;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrCredito;

    private Long nrAnoCredito;

    private String cdControleLeiAto;

    private Long escopoLei;

    private Long nrRegistro;

    private Long nrEstornoAnterior;

    private LocalDate dtEstorno;

    private LocalDate dtLancamento;

    /**
     * BigDecimal equality counts scale, so the generated equals treats 10.0 and 10.00 as different
     * DTOs.
     */
    private BigDecimal vlEstorno;

    private String dsMotivo;
}
