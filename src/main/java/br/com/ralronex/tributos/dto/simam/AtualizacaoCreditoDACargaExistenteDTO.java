/*
 * Holds one credit update row as a Lombok @Data bean, whose getChave joins six fields into a
 * hyphen-separated key.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoDACargaExistenteDTO {
    private Long idTceAtualizamoneCredDA;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long cdControleLeiAto;
    private Long idtipoatualizacaocredito;
    private LocalDate dtatualizacao;
    private Long idTipoCredito;

    /**
     * dtatualizacao must not be null, because toString is called on it directly. Its ISO date text
     * fills the fourth slot of the key.
     */
    public String getChave() {
        return String.format("%d-%d-%d-%s-%d-%d", idtipoatualizacaocredito,
                nrDivida, nrAnoDivida, dtatualizacao.toString(), cdControleLeiAto, idTipoCredito);
    }
}
