/*
 * Mutable data holder with no logic of its own; every field is read and written through
 * Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Equality and hashCode span all twelve fields, including id, so changing any field alters the
 * hash.
 */
@Data
public class EstornoDeducaoCreditoValidacaoDTO {
    private Long id;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private LocalDate dtDeducaoDeducaoCredito;
    private Long nrDeducaoDeducaoCredito;
    private Long nrAnoDeducaoDeducaoCredito;
    private Long nrAnoCreditoDeducaoCredito;
    private Long cdControleLeiAtoCgAto;
    private Long escopoLei;
    private Long nrRegistroEstorno;
    private Long nrRegistroDeducao;

}
