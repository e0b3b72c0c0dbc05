/*
 * Jackson-mapped login reply whose accessors, equals, hashCode and toString are generated by
 * Lombok.
 */
package br.com.ralronex.tributos.ws.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class LoginRespostaRest {
    private String nomeEntidade;
    /**
     * Binds the JSON key id_token to the camel-case field.
     */
    @JsonProperty(value = "id_token")
    private String idToken;
    private int entidade;
    private String erro;
}
