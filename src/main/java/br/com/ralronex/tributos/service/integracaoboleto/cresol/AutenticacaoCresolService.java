/*
 * Obtains an OAuth access token for the Cresol boleto integration. getAccessToken first asks the
 * token service that accepts type "DEFAULT" for a stored token. When none is stored, a
 * form-encoded request is built: it uses the refresh_token grant when a stored refresh token
 * exists, and otherwise the password grant with configured credentials. The request is POSTed to
 * the configured token URL, and the JSON reply goes to the refresh-token service, which persists
 * it and returns the token. Settings are read from the tax module's general parameters, and any
 * missing or blank setting stops the flow with EloValidationException.
 */
package br.com.ralronex.tributos.service.integracaoboleto.cresol;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoRefreshTokenService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;

import com.fasterxml.jackson.databind.JsonNode;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
@Slf4j
public class AutenticacaoCresolService {

    private static final String AUTENTICACAO_CRESOL = "Autenticação Cresol";

    private final List<IntegracaoTokenService> integracaoTokenServices;

    private final List<IntegracaoRefreshTokenService> integracaoRefreshTokenServices;

    private final ParametroGeralService parametroGeralService;

    /**
     * Null or empty values and parameters with no record both end in EloValidationException naming
     * the parameter, so callers never receive a blank string.
     */
    private String getParamValue(ParametroGeralEnum parametroGeral) {
        try {
            log.debug("{} - Buscando parâmetro geral {}", AUTENTICACAO_CRESOL, parametroGeral.name());
            String value =
                    parametroGeralService.getParamValueAsString(parametroGeral, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (StringUtils.isEmpty(value)) {
                throw new EloValidationException(
                        String.format("O parâmetro %s não foi configurado.", parametroGeral.name()));
            }
            return value;
        } catch (ParametroNaoEncontradoException e) {
            log.error("{} - Erro ao buscar pârmetro geral {}", AUTENTICACAO_CRESOL, parametroGeral.name());
            throw new EloValidationException("Não foi encontrado cadastro para o parâmetro " + parametroGeral.name());
        }
    }

    /**
     * Picks the first service whose accept("DEFAULT") is true, so if several accept, the injected
     * list order decides. If none accepts, it throws instead of returning null;
     * getRefreshTokenService below follows the same rule.
     */
    private IntegracaoTokenService getTokenService() {
        return integracaoTokenServices.stream()
                .filter(s -> s.accept("DEFAULT"))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        "Não encontrado service para lidar com o tipo de token DEFAULT"));
    }

    private IntegracaoRefreshTokenService getRefreshTokenService() {
        return integracaoRefreshTokenServices.stream()
                .filter(s -> s.accept("DEFAULT"))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        "Não encontrado service para lidar com o tipo de token DEFAULT"));
    }

    private HttpEntity<MultiValueMap<String, String>> getRequest() {
        log.debug("{} - Criando requisição para o token de autenticação", AUTENTICACAO_CRESOL);
        // The stored refresh token is looked up first because its presence chooses the grant type.
        // Client id and secret are read in both branches.
        Optional<String> refreshToken = getRefreshTokenService().getRefreshToken(Banco.CODIGO_CRESOL, IntegracaoTokenOperation.BOLETO);

        String clientId = getParamValue(ParametroGeralEnum.BOLETO_CRESOL_CLIENTID);
        String clientSecret = getParamValue(ParametroGeralEnum.BOLETO_CRESOL_CLIENTSECRET);
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("scope", "read");
        map.add("client_id", clientId);
        map.add("client_secret", clientSecret);
        
        // With a stored refresh token, the body holds scope=read, client_id, client_secret,
        // grant_type=refresh_token and refresh_token. USUARIOCRESOL and SENHACRESOL are not read
        // then, so they only need to be configured for the password branch.
        if (refreshToken.isPresent()) {
            log.debug("{} - Requisição com grant_type para refresh_token", AUTENTICACAO_CRESOL);
            map.add("grant_type", "refresh_token");
            map.add("refresh_token", refreshToken.get());
        } else {
            log.debug("{} - Requisição com grant_type para password", AUTENTICACAO_CRESOL);

            String username = getParamValue(ParametroGeralEnum.USUARIOCRESOL);
            String password = getParamValue(ParametroGeralEnum.SENHACRESOL);

            map.add("grant_type", "password");
            map.add("username", username);
            map.add("password", password);
        }
        log.debug("{} - Requisição criada", AUTENTICACAO_CRESOL);
        return new HttpEntity<>(map, headers);
    }

    private JsonNode generateOrRefreshAccessToken() {
        // The URL is read before getRequest, so a missing URL fails before any token service or
        // credential parameter is consulted.
        String url = getParamValue(ParametroGeralEnum.URLTOKENCRESOL);
        HttpEntity<MultiValueMap<String, String>> httpEntity = getRequest();

        log.debug("{} - Realizando POST para obter o token de autenticação", AUTENTICACAO_CRESOL);
        // With the default RestTemplate error handling, a 4xx or 5xx reply raises an HTTP client
        // or server exception before this point. A 2xx body is parsed into a JsonNode.
        JsonNode response = getRestTemplateSemCertificado().postForEntity(url, httpEntity, JsonNode.class).getBody();

        // Only the presence of access_token is checked. Every other field in the reply is passed
        // on unchecked to the persisting service.
        if (Objects.isNull(response) || !response.has("access_token")) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token. A resposta do banco Cresol está vazia ou não contem o access_token.");
        }
        
        return response;
    }

    /**
     * A new RestTemplate with default settings is built on every call. Because the method is
     * package-private and non-final, code in this package can override it to supply a different
     * client.
     */
    RestTemplate getRestTemplateSemCertificado(){
        return new RestTemplate();
    }

    public String getAccessToken() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        IntegracaoTokenService tokenService = getTokenService();
        Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_CRESOL,
                IntegracaoTokenOperation.BOLETO);
        if (accessToken.isPresent()) {
            log.debug("{} - Retornando token existente no banco de dados", AUTENTICACAO_CRESOL);
            return accessToken.get();
        } else {
            // The refresh service is resolved before the POST, so a missing DEFAULT handler fails
            // before any request is sent to the bank.
            IntegracaoRefreshTokenService refreshTokenService = getRefreshTokenService();
            JsonNode response = generateOrRefreshAccessToken();
            // The whole JSON reply is handed over, and the string returned here is whatever that
            // service extracts and saves from it.
            return refreshTokenService.saveIntegracaoWithRefreshToken(Banco.CODIGO_CRESOL,
                    IntegracaoTokenOperation.BOLETO, response);
        }
    }

}
