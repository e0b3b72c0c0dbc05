/*
 * Holds the Nome value read from JSON, and any other incoming properties are ignored instead of
 * failing deserialization.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrigemRequestWebIssDTO {
    @JsonProperty("Nome")
    private String nome;
}
