package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A SIM-AM credit deduction of a taxpayer, as listed by the deduction query.
 */
@Data
public class DeducaoCreditoDTO {

    private Long id;

    private Long nrDeducao;

    private Long nrAnoDeducao;

    private LocalDate dtDeducao;

    private BigDecimal vlDeducao;

    private String motivo;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

}
