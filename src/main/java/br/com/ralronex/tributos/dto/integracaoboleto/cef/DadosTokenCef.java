package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO para conter os dados necessários para a obtenção do token de acesso da CEF.
 * */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DadosTokenCef {

    /**
     * Client credentials and grant type sent to obtain the CEF access token.
     */
    private String grantType;

    private String clientId;

    private String clientSecret;

    private IntegracaoTokenOperation integracaoTokenOperation;

}
