/*
 * Bundles the settings for an OAuth token request: endpoint URL, client id and secret, scope, bank
 * code and token operation.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@Builder
public class BradescoOauthDTO {
    String url;
    String clientId;
    String clientSecret;
    /**
     * Only scope is omitted from JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    String scope;
    /**
     * Primitive long, so an unset bank code is 0, not null.
     */
    long codBanco;
    IntegracaoTokenOperation operacaoBanco;

    public BradescoOauthDTO() {
    }
}
