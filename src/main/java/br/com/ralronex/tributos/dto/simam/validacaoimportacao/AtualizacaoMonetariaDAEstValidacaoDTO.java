/*
 * Holds one reversal row under validation. The three counters start at zero and the two sequence
 * flags start false, so a row for which the query returns no count reads as zero, not null.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One imported SIM-AM EstornoAtualizacaoMonetariaCreditoDA row under validation, with the counts and sequence flags
 * the validation query adds.
 */
@Data
public class AtualizacaoMonetariaDAEstValidacaoDTO {

    private Long idTceAtualizaMoneCredDAEst;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long nrAnoDivida;

    private LocalDate dtEstorno;

    private LocalDate dtAtualizacao;

    private BigDecimal vlEstorno;

    private String dsMotivo;

    private Long cdControleLeiAto;

    private Long escopoLei;

    /**
     * Defaults to 0L, so comparisons against this count work even when the query leaves it unset.
     */
    private Long nrRegistrosDA = 0L;

    private Long nrRegistrosEstorno = 0L;

    private Long nrRegistrosEstornoAgrupado = 0L;

    private boolean nrEstornoOuNrEstornoAnteriorNull;

    private boolean nrEstornoQuebrandoSequencia;

}
