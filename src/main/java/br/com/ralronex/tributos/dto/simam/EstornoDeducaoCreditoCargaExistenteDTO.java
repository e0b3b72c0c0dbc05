/*
 * Holds one estorno of a deducao from an existing load, with an id and number-year pairs. Lombok
 * @Data adds accessors and equality, and buildChave derives a text key.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoCargaExistenteDTO {

    private Long id;
    private Long nrAnoEstorno;
    private Long nrEstorno;
    private Long nrAnoDeducao;
    private Long nrDeducao;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private String dsMotivo;
    private BigDecimal valor;

    /**
     * Joins deduction year, deduction number, cdControleLeiAto and dtEstorno with hyphens, e.g.
     * 2023, 15, 7, 2023-04-10 gives "2023-15-7-2023-04-10"; null Longs print as "null", but a null
     * dtEstorno throws NullPointerException.
     */
    public String buildChave() {
        return String.format("%d-%d-%d-%s", nrAnoDeducao, nrDeducao, cdControleLeiAto, dtEstorno.toString());
    }

}
