/*
 * Holds the amount of a CEF Pix charge: a required original value kept as text, plus optional
 * fine, interest, rebate and discount blocks, with null fields left out of the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO para representar o valor de uma cobrança Pix para CEF.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ValorCobrancaPixCefDTO {

    /**
     * Bean Validation rejects a null or zero-length string here, but a blank one such as a single
     * space passes.
     */
    @NotEmpty(message = "O valor original deve ser informado")
    private String original;

    /**
     * Fine, interest and rebate share one nested type.
     */
    private MultaJurosAbatimentoCobrancaPixCefDTO multa;
    private MultaJurosAbatimentoCobrancaPixCefDTO juros;
    private MultaJurosAbatimentoCobrancaPixCefDTO abatimento;
    private DescontoCobrancaPixCefDTO desconto;

}
