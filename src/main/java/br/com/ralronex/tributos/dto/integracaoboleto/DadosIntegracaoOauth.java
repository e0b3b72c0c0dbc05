/*
 * Serializable value object for OAuth client settings, built through Lombok's generated builder
 * and accessors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DadosIntegracaoOauth implements Serializable {

    private String oauthUrl;

    private String clientId;

    private String clientSecret;

    private String scope;

}
