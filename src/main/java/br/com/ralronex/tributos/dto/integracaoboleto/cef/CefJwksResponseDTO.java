/*
 * Maps a JSON Web Key Set response, a list of keys each carrying type, id, allowed operations, RSA
 * modulus and exponent, and certificate chain and thumbprints.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CefJwksResponseDTO implements Serializable {
    private List<CefJwkKeyDTO> keys;

    @Data
    public static class CefJwkKeyDTO implements Serializable {
        private String kty;
        private String kid;
        /**
         * The JSON name uses an underscore, so it is bound explicitly to the camel-case field.
         */
        @JsonProperty("key_ops")
        private List<String> keyOps;
        private String n;
        private String e;
        private List<String> x5c;
        private String x5t;
        /**
         * A '#' is not legal in a Java identifier, hence the explicit name.
         */
        @JsonProperty("x5t#S256")
        private String x5tS256;
    }
}
