package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One imported SIM-AM AtualizacaoMonetariaCreditoDA row under validation, with the counts and the previous
 * number the validation query adds.
 */
@Data
public class AtualizacaoMonetariaDAValidacaoDTO {

    private Long idTceAtualizaMoneCredDA;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long idTipoCredito;

    private Long idTipoAtualizacaoCredito;

    private LocalDate dtAtualizacao;

    private BigDecimal vlAtualizacao;

    private Long cdControleLeiAto;

    private Long escopoLei;

    private Long nrAtualizacaoAnterior;

    private Long qtdRegistrosAtualizacaoDA;

    private Long qtdRegistrosDivida;

}
