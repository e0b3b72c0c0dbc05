/*
 * Carries the value section of a QR-code payload: the original amount as text and optional
 * desconto, multa, juros and abatimento objects, the last three sharing one type.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ValorQrCodeBradescoDTO {

    private String original;
    private DescontoQrCodeBradescoDTO desconto;
    @JsonProperty("multa")
    private AcrescimoAbatimentoQrCodeBradescoDTO multa;

    @JsonProperty("juros")
    private AcrescimoAbatimentoQrCodeBradescoDTO juros;

    @JsonProperty("abatimento")
    private AcrescimoAbatimentoQrCodeBradescoDTO abatimento;

}
