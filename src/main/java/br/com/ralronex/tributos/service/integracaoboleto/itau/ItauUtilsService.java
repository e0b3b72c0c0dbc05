/*
 * Obtains OAuth access tokens for the bank code Banco.CODIGO_BANCO_ITAU and builds the HTTP
 * entities used to call its boleto API. getAccessToken first asks the IntegracaoTokenService that
 * accepts "JWT" for a stored token for that bank and the BOLETO operation. Only when none is
 * returned does it post a client_credentials request over a certificate-backed RestTemplate, then
 * hand the JSON response to that same service to save and return. createHeaders wraps a request
 * body with the token, the configured client id and a fresh correlation id. The OAuth URL, client
 * id and secret are general parameters of the tax module, read through getParametro.
 */
package br.com.ralronex.tributos.service.integracaoboleto.itau;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Service
@RequiredArgsConstructor
@Slf4j
public class ItauUtilsService {

    /**
     * Sent as the x-itau-flowID header on the token request and on every entity built by
     * createHeaders.
     */
    private static String ITAU_FLOW_ID = "YOUR_ITAU_FLOW_ID";

    /**
     * All IntegracaoTokenService beans; getTokenService takes the first one that accepts "JWT", so
     * list order decides when several do.
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;

    private final ParametroGeralService parametroGeralService;

    private final ConfigurableEnvironment configurableEnvironment;

    /**
     * Returns a stored token when the token service has one; otherwise it generates a token with
     * the client certificate and returns whatever saveIntegracaoToken yields from the raw JSON
     * response. identifyer and identifyerValue only label the debug lines.
     */
    public String getAccessToken(byte[] certificado, String senhaCertificado, String nomeArquivo, String identifyer, String identifyerValue) throws JsonProcessingException {
        IntegracaoTokenService tokenService = getTokenService();

        throwDebugLog(identifyer, identifyerValue, "Buscando token");

        Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_BANCO_ITAU, IntegracaoTokenOperation.BOLETO);

        if (accessToken.isPresent()) {
            throwDebugLog(identifyer, identifyerValue,  "Token encontrado");
            return accessToken.get();
        }

        throwDebugLog(identifyer, identifyerValue, "Não há um token válido. Será gerado um novo");

        // Reached only when no valid token was found, and this is the only path that uses the
        // certificate, its password and the file name.
        JsonNode response = generateNewAccessToken(certificado, senhaCertificado, nomeArquivo, identifyer, identifyerValue);

        throwDebugLog(identifyer, identifyerValue, "Token gerado. Salvando no banco para utilização");

        return tokenService.saveIntegracaoToken(Banco.CODIGO_BANCO_ITAU, IntegracaoTokenOperation.BOLETO, response);
    }


    /**
     * Every call creates a new random correlation id, so two entities built from the same token
     * never share one; clientId is sent as the api key.
     */
    public <T> HttpEntity<T> createHeaders(String accessToken, T body, String identifyer, String identifyerValue) {
        String clientId = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);

        throwDebugLog(identifyer, identifyerValue, "Buscou o clientId");



        throwDebugLog(identifyer, identifyerValue, "Montou a requisição");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Only the environment named "oxy" sends a standard Bearer Authorization header; every
        // other environment sends the raw token in x-sandbox-token.
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            headers.set(HttpHeaders.AUTHORIZATION, String.format("Bearer %s", accessToken));
        } else {
            headers.set("x-sandbox-token", accessToken);
        }

        headers.set("x-itau-correlationID", UUID.randomUUID().toString());
        headers.set("x-itau-flowID", ITAU_FLOW_ID);
        headers.set("x-itau-apikey", clientId);

        throwDebugLog(identifyer, identifyerValue, "Montou os headers");

        return new HttpEntity<>(body, headers);
    }

    /**
     * Posts a form-encoded client_credentials grant to the configured OAuth URL, using a
     * RestTemplate built from the certificate. A null body, or one without an access_token field,
     * becomes a RestException with BAD_REQUEST. Any other exception from the call is wrapped as
     * INTERNAL_SERVER_ERROR and keeps its message. Parameters are read before the try, so a
     * missing one fails with getParametro's own RestException.
     */
    private JsonNode generateNewAccessToken(byte[] certificado, String senhaCertificado, String nomeArquivo, String identifyer, String identifyerValue) {
        throwDebugLog(identifyer, identifyerValue, "Iniciando geração do Access Token");

        String oauthUrl = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_URL);
        String clientId = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);
        String clientSecret = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTSECRET);

        throwDebugLog(identifyer, identifyerValue, "Buscou os parametros para a  geração do Access Token");
        HttpHeaders headers = new HttpHeaders();

        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set("x-itau-correlationID", UUID.randomUUID().toString());
        headers.set("x-itau-flowID", ITAU_FLOW_ID);

        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("grant_type", "client_credentials");
        body.add("client_id", clientId);
        body.add("client_secret", clientSecret);

        HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);

        try {
            JsonNode response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivo)
                .exchange(oauthUrl, HttpMethod.POST, httpEntity, JsonNode.class)
                .getBody();

            if (Objects.isNull(response) || !response.has("access_token")) {
                // The guard avoids turning the response into a string when debug logging is off.
                if (log.isDebugEnabled()) {
                    throwDebugLog(identifyer, identifyerValue, String.format("Erro na resposta de geração do token: %s", Optional.ofNullable(response).map(JsonNode::toString).orElse("A resposta veio nula")));
                }
                throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");
            }

            return response;
        } catch (RestException e) {
            throw e;
        } catch (Exception ex) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Fails with EloValidationException when no registered service accepts "JWT".
     */
    private IntegracaoTokenService getTokenService() {
        return integracaoTokenServices
            .stream()
            .filter((IntegracaoTokenService s) -> s.accept("JWT"))
            .findFirst()
            .orElseThrow(() -> new EloValidationException("Não encontrado service para lidar com o tipo de token JWT"));
    }

    /**
     * Reads the value for the tax module. A null or empty value raises
     * ParametroNaoEncontradoException carrying the parameter's description, which is at once
     * converted to a RestException with INTERNAL_SERVER_ERROR. A value made only of whitespace
     * passes, because only emptiness is checked.
     */
    public String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }

            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Only writes a debug line of the form " <identifyer> <value>: <msg> "; nothing is thrown.
     */
    private void throwDebugLog(String identifyer, String identifyerValue,  String msg) {
        log.debug(" {} {}: {} ", identifyer, identifyerValue, msg);
    }
}
