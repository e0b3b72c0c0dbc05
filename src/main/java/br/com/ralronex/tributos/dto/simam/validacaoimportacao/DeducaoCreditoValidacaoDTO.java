/*
 * Mutable data holder whose Lombok-generated getters, setters, equals, hashCode and toString cover
 * every field below.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoValidacaoDTO {

    /**
     * Every field is a boxed type, so each can be null when no value is set.
     */
    private Long id;


    private Long nrDeducao;


    private Long nrAnoDeducao;


    private Long nrCredito;


    private Long nrAnoCredito;


    private Long nrCreditoLancCredito;


    private Long nrAnoCreditoLancCredito;


    private Long tipoDeducaoTribTipoDeducao;


    private Long cdControleLeiAtoCgAto;


    private Long escopoLei;


    /**
     * The generated equals uses BigDecimal.equals, which compares scale, so 10.0 and 10.00 make
     * two objects unequal.
     */
    private BigDecimal vlDeducao;


    /**
     * LocalDate holds only a calendar date, with no time or zone.
     */
    private LocalDate dtDeducao;


    private LocalDate dtLancamentoCredito;

    private String dsMotivo;


    private Long nrRegistroDeducao;


    private Long nrRegistroCredito;


    private Long nrDeducaoAnterior;
}
