package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A SIM-AM credit monetary update of a taxpayer, as listed by the update query.
 */
@Data
public class AtualizacaoCreditoDTO {

    private Long id;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private LocalDate dtAtualizacao;

    private BigDecimal vlAtualizacao;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

}
