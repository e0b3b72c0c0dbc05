/*
 * Maps a JSON object with PascalCase keys for a debtor, a list of competence strings, an origin
 * and a tribute. Unknown incoming properties are ignored when reading.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgrupamentoRequestWebIssDTO {
    @JsonProperty("Debitante")
    private DebitanteRequestWebIssDTO debitante;
    @JsonProperty("Competencias")
    private List<String> competencias;
    @JsonProperty("Origem")
    private OrigemRequestWebIssDTO origem;
    @JsonProperty("Tributo")
    private TributoRequestWebIssDTO tributo;
}
