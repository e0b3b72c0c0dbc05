/*
 * Holds the fields of a payment request result as a plain data object, with Lombok generating
 * accessors and constructors for Jackson to fill from JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SolicitacaoResponseBBPayDTO {
    private Long numeroSolicitacao;
    private String timestampCriacaoSolicitacao;
    private String urlSolicitacao;
    /**
     * The JSON key is informacoesPIX, which does not match the field's casing, so it is mapped
     * explicitly; the other fields are bound by their own names.
     */
    @JsonProperty("informacoesPIX")
    private InformacoesPixBBPayResponseDTO informacoesPix;
    private InformacoesBoletoBBPayResponseDTO informacoesBoleto;
}
