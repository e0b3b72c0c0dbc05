/*
 * Carries one record's fields, with Lombok @Data generating accessors, equals and hashCode, and
 * derives a hyphen-joined text key from six of them.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoDividaAtivaCargaExistenteDTO {
    private Long id;
    private Long nrAnoDeducao;
    private Long nrDeducao;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idTipoDeducaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private String dsMotivo;
    private BigDecimal valor;

    /**
     * Leaves out id, nrDeducao, dsMotivo and valor, so records differing only there share a key; a
     * null Long prints as "null", while a null dtDeducao throws NullPointerException.
     */
    public String buildChave() {
        return String.format("%d-%d-%d-%d-%d-%s",
                nrAnoDeducao,
                getNrAnoDivida(),
                getNrDivida(),
                getIdTipoDeducaoCredito(),
                getCdControleLeiAto(),
                getDtDeducao().toString());
    }

}
