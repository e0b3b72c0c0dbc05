/*
 * Mutable holder of one credit entry for import validation; Lombok @Data generates getters,
 * setters, equals, hashCode and toString over all fourteen fields.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class LancamentoCreditoValidacaoDTO {

    /**
     * Every field is a wrapper type, so any value left unset stays null rather than zero.
     */
    private Long idTceLancCredito;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long nrRegistro;

    private Long nrCreditoAnterior;

    private Long idTipoNaturezaCredito;

    private Long idTipoCredito;

    private LocalDate dtLancamento;

    private Long nrMesBase;

    private Long nrAnoBase;

    private Long cdControleLeiAto;

    private Long escopoLei;

    /**
     * As with any BigDecimal, scale takes part in equals and hashCode, so 5.0 and 5.00 differ.
     */
    private BigDecimal vlLancamento;

    private Long idTipoOperacaoCredito;
}
