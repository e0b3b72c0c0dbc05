/*
 * Carries one credit deduction on a debt and builds a composite text key from its identifying
 * fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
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

    private Long idTipoCredito;

    /**
     * Joins with hyphens the deduction year, debt year, debt number, deduction type, law-act code,
     * ISO date and credit type, giving e.g. 5-3-10-2-7-<date>-1. A null Long prints as "null", but
     * a null date throws NullPointerException.
     */
    public String buildChave() {
        return String.format("%d-%d-%d-%d-%d-%s-%d",
                this.nrAnoDeducao,
                this.getNrAnoDivida(),
                this.getNrDivida(),
                this.getIdTipoDeducaoCredito(),
                this.getCdControleLeiAto(),
                this.getDtDeducao().toString(),
                idTipoCredito
        );
    }
}
