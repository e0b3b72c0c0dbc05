/*
 * Mutable data holder of Long, date and decimal fields, whose getters, setters, equals, hashCode
 * and toString are generated by Lombok.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AttMonetariaCreditoValidacaoDTO {

    private Long idTceAtualizaMoneCred;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long idTipoCredito;

    private Long idTipoAtualizacaoCredito;

    private LocalDate dtAtualizacao;

    /**
     * Lombok's equals compares this with BigDecimal.equals, which checks scale, so 1.0 and 1.00
     * make two objects unequal.
     */
    private BigDecimal vlAtualizacao;

    private Long nrAtualizacaoAnterior;

    private Long qtdRegistrosAttMoneCredito;

    private Long escopoLei;

    private Long nrAtualizacaoCredito;

}
