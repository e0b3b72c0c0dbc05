/*
 * Mutable reversal record with Lombok-generated accessors and equality, plus a text key built from
 * four of its fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstAtualizacaoCreditoDACargaExistenteDTO {

    private Long idTceAtualizamoneCredDAEst;
    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;

    /**
     * Joins the fields as number-year-date-code, so 5, 12 and code 7 give "5-12-<ISO date>-7"; a
     * null Long prints "null", but a null dtEstorno throws NullPointerException.
     */
    public String getChave() {
        return String.format("%d-%d-%s-%d",
                this.nrAtualizacao,
                this.nrAnoAtualizacao,
                this.dtEstorno.toString(),
                this.cdControleLeiAto);
    }
}
