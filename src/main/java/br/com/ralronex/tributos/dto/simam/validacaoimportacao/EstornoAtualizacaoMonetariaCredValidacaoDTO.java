package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One imported SIM-AM EstornoAtualizacaoMonetariaCredito row under validation, with the count and previous number
 * the validation query adds.
 */
@Data
public class EstornoAtualizacaoMonetariaCredValidacaoDTO {

    private Long idTceAtualizaMoneCredEst;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrEstornoAnterior = 0L;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long nrAnoCredito;

    private LocalDate dtEstorno;

    private LocalDate dtAtualizacao;

    private BigDecimal vlEstorno;

    private String dsMotivo;

    private Long cdControleLeiAto;

    private Long escopoLei;

    private Long qtdRegistros = 0L;

}
