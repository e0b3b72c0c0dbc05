/*
 * Holds the ids, dates and amount of a credit-entry query as a mutable bean; Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class LancamentoCreditoConsultaDTO {

    private Long idTipoNaturezaCredito;

    private Long idTipoCredito;

    private Long idTipoOperacaoCredito;

    /**
     * Defaults to today's date from the system clock when constructed.
     */
    private LocalDate dtLancamento = LocalDate.now();

    private LocalDate dataVencimento;

    /**
     * Starts at zero rather than null.
     */
    private BigDecimal vlLancamento = BigDecimal.ZERO;

    private Long idDebitoParcelaReceita;

    private Long entidade;

    private Long exercicio;

    private Long idDivida;

    private Long formaCorrecao;

    private Long cdControleLeiAto;

    private Long idRetencaoContabil;

    private Long idDevolucaoCredito;

    private Long sequenciaItem;

    private Long sequenciaDebito;

}
