/*
 * Reads a response with PascalCase keys: status, reason, page and a list of boletos. Unknown
 * fields are ignored. Pagina is kept as text.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoletoRespostaWebIssDTO {
    @JsonProperty("Status")
    private String status;
    @JsonProperty("Motivo")
    private String motivo;
    @JsonProperty("Pagina")
    private String pagina;
    @JsonProperty("Boletos")
    private List<BoletoWebIssDTO> boletos;
}
