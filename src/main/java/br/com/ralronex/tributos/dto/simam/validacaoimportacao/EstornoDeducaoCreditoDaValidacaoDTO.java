/*
 * Carries a flat set of nullable fields as a serializable bean whose accessors Lombok generates.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok builds equals and hashCode from every field, so changing a field alters the hash of an
 * instance already stored in a hash-based collection.
 */
@Data
public class EstornoDeducaoCreditoDaValidacaoDTO implements Serializable {

    private Long idTceDeducaoCreditoDaEst;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private String dsMotivo;

    private Long nrDeducao;
    private Long nrAnoDeducao;
    private LocalDate dtDeducao;
    private Long nrAnoDivida;

    private Long qtdRegistrosEstorno;
    private Long qtdRegistrosEstornoDeducao;
    private Long escopolei;
    private Long nrEstornoAnterior;

}
