package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A SIM-AM dívida ativa monetary update, as listed by the update query.
 */
@Data
public class AtualizacaoDividaAtivaDTO {

    private Long id;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long idTipoAtualizacaoCredito;

    private LocalDate dtAtualizacao;

    private BigDecimal vlAtualizacao;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

}
