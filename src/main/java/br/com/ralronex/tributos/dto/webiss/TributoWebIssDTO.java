package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The tributo of a debt in the WebISS answers.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TributoWebIssDTO {

    @JsonProperty("Nome")
    private String nome;

    @JsonProperty("Descricao")
    private String descricao;

}
