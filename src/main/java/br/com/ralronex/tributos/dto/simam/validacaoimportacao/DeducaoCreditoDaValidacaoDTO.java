/*
 * Holds one deduction's fields as a serializable object, with the amount as BigDecimal and dates
 * as LocalDate, which carry no time or zone.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, toString, and equals and hashCode over every field.
 */
@Data
public class DeducaoCreditoDaValidacaoDTO implements Serializable {

    private Long idTceDeducaoCreditoDa;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long tipoDeducao;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private BigDecimal vlDeducao;
    private String dsMotivo;
    private LocalDate dtInscricao;
    private Long qtdRegistrosDivida;
    private Long qtdRegistrosDeducaoDa;
    private Long escopolei;
    private Long nrDeducaoAnterior;
}
