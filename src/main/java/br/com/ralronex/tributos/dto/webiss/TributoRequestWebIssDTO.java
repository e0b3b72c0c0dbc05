/*
 * Holds one name read from the JSON key "Nome". Any other keys in the payload are ignored when
 * reading.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TributoRequestWebIssDTO {

    @JsonProperty("Nome")
    private String nome;

}
