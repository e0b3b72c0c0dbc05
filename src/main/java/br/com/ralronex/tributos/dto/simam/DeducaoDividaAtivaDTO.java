/*
 * Mutable holder for a deduction's number and year, the linked debt's number and year, two codes,
 * a date, an amount and a reason; Lombok @Data generates accessors, equality and toString.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoDividaAtivaDTO {

    private Long idPessoa;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idTipoDeducaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private BigDecimal vlDeducao;
    private String dsMotivo;
}
