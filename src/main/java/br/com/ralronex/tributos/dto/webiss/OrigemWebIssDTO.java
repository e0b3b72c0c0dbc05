package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The origin of a debt in the WebISS answers.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrigemWebIssDTO {

    @JsonProperty("Nome")
    private String nome;

}
