package br.com.ralronex.tributos.dto.laudomaringa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Login answer of the Maringá laudo service; the access token comes inside a token object.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LaudoMaringaResponseLogin extends LaudoMaringaResponse {

    private Token token;

    /**
     * The token object of the login answer.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Token {

        private String token;

    }

}
