/*
 * Lombok data holder for a request's general fields, built with the builder or with setters.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GeralBBPayDTO {

    private Long numeroConvenio;
    /**
     * Raw String; no format check happens here.
     */
    private String timestampLimiteSolicitacao;
    /**
     * Primitive, so it defaults to false when the builder omits it.
     */
    private boolean pagamentoUnico;
    private BigDecimal valorSolicitacao;
    private String codigoConciliacaoSolicitacao;
    private String descricaoSolicitacao;
    private String urlRetorno;

}
