package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A SIM-AM reversal of a credit launch, as listed by the reversal query.
 */
@Data
public class EstornoLancamentoCreditoDTO {

    private Long id;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private LocalDate dtEstorno;

    private BigDecimal vlEstorno;

    private String dsMotivo;

}
