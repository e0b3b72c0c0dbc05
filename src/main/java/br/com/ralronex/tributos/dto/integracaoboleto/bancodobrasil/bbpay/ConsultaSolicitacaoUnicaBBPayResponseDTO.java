/*
 * Holds a JSON response as a Lombok bean. Jackson can build it through the no-argument constructor
 * and the generated setters. The Pix, boleto, due-date and transfer sections are nested objects.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaSolicitacaoUnicaBBPayResponseDTO {

    private Long numeroSolicitacao;
    private String descricaoSolicitacao;
    private Long codigoEstadoSolicitacao;
    /**
     * Both timestamps stay raw strings, so parsing and time-zone handling are left to callers.
     */
    private String timestampCriacaoSolicitacao;
    private String timestampLimiteSolicitacao;
    private String urlSolicitacao;
    private Long quantidadePagamentosEfetivados;
    /**
     * Money totals use BigDecimal, so decimal amounts keep exact scale with no floating-point
     * rounding.
     */
    private BigDecimal valorSomatorioPagamentosEfetivados;
    private Long quantidadeDevolucoes;
    private BigDecimal valorSomatorioDevolucoes;
    private Boolean pagamentoUnico;
    private BigDecimal valorSolicitacao;
    private String codigoConciliacaoSolicitacao;
    /**
     * The JSON key equals the field name, so this mapping matches Jackson's default.
     */
    @JsonProperty("informacoesPix")
    private InformacoesPixBBPayResponseDTO informacoesPix;
    private InformacoesBoletoBBPayResponseDTO informacoesBoleto;
    private VencimentoBBPayDTO vencimento;
    private RepasseBBPayDTO repasse;

}
