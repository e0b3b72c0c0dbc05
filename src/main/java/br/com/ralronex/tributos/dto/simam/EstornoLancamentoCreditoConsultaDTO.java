/*
 * Plain data holder whose getters, setters, equals, hashCode and toString come from Lombok @Data.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoLancamentoCreditoConsultaDTO {

    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private String dsMotivo;
    private Long idDebitoParcelaReceita;
    /**
     * Starts at zero rather than null, so an unset amount still reads as zero.
     */
    private BigDecimal vlEstorno = BigDecimal.ZERO;
}
