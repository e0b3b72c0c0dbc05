/*
 * A mutable data holder for the fields of a payment query response, with no logic of its own;
 * Lombok generates the getters, setters, toString, equality over every field and both
 * constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality compares the BigDecimal fields with equals, which counts scale, so amounts 1.0 and 1.00
 * make two otherwise equal objects unequal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaDadosPagamentoBBPayResponseDTO {

    /**
     * The all-args constructor takes its parameters in this declaration order, so reordering or
     * inserting fields changes its signature for every caller.
     */
    private Long numeroSolicitacao;
    private Long numeroPagamento;
    private Long codigoEstadoPagamento;
    /**
     * Timestamps and dates stay as raw strings and are never parsed here.
     */
    private String timestampPagamento;
    private BigDecimal valorOriginalPagamento;
    private BigDecimal valorMultaPagamento;
    private BigDecimal valorJurosPagamento;
    private BigDecimal valorAbatimentoPagamento;
    private BigDecimal valorDescontoPagamento;
    private BigDecimal valorLiquidoRecebedor;
    private BigDecimal valorTarifaRecebedor;
    private BigDecimal valorImpostoRecebedor;
    private String codigoTipoPagamento;
    private String dataRepassePagamento;
    private Integer tipoDocumentoPagador;
    private Long numeroDocumentoPagador;
    private String nomePagador;
    private String comentarioPagador;
    private String codigoConciliacaoSolicitacao;
    private String e2eId;
    private Integer quantidadeDevolucoes;
    private BigDecimal valorSomatorioDevolucoes;
}
