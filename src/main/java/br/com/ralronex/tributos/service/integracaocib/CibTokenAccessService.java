/*
 * Supplies an OAuth2 client-credentials access token for the CIB integration and reuses a stored
 * one when there is one. obterToken asks the first IntegracaoTokenService that accepts "DEFAULT"
 * for a stored token under code 900 and operation CIB. If there is none, renovarToken calls
 * requestNewToken and passes the JSON response to saveIntegracaoToken, whose return value is the
 * token handed back. obterTokenForcandoRenovacao skips the lookup. Both public entry points carry
 * REQUIRES_NEW, so when called through the Spring proxy, saving a new token commits in its own
 * transaction, apart from the caller's.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
public class CibTokenAccessService {

    /**
     * Together with IntegracaoTokenOperation.CIB, this code keys both the stored-token lookup and
     * the save.
     */
    public static final Long CODIGO_INTEGRACAO_CIB = 900L;
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String GRANT_TYPE = "grant_type";
    private static final String CLIENT_CREDENTIALS = "client_credentials";
    private static final String AUTHORIZATION_BASIC_TOKEN = "Basic";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String ACCEPT_DEFAULT = "DEFAULT";

    /**
     * Holds every injected IntegracaoTokenService; getTokenService picks one by what it accepts.
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;
    private final CibConvenioConfig cibConvenioConfig;
    private final RestTemplate restTemplate;

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String obterToken() {
        IntegracaoTokenService tokenService = getTokenService();
        Optional<String> accessToken = tokenService.getAccessToken(CODIGO_INTEGRACAO_CIB, IntegracaoTokenOperation.CIB);
        // An empty Optional falls through to requesting and saving a new token.
        if (accessToken.isPresent()) {
            return accessToken.get();
        }
        return renovarToken(tokenService);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String obterTokenForcandoRenovacao() {
        // Always requests and saves a new token, whatever is stored.
        return renovarToken(getTokenService());
    }

    /**
     * Only fetches and checks the response; nothing is saved here, so a caller that wants the
     * token reused must save it itself.
     */
    public JsonNode requestNewToken() {
        // The Basic credential is Base64 of "clientId:clientSecret"; for example, id "a" and
        // secret "b" give "a:b", which encodes to "YTpi" and is sent as "Basic YTpi".
        var authorizationBase64 = Base64.getEncoder()
                .encodeToString((cibConvenioConfig.getClientId() + ":" + cibConvenioConfig.getClientSecret()).getBytes());
        var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set(HEADER_AUTHORIZATION, String.format("%s %s", AUTHORIZATION_BASIC_TOKEN, authorizationBase64));

        // Because the content type is form-urlencoded, RestTemplate sends this map as the body
        // grant_type=client_credentials.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(GRANT_TYPE, CLIENT_CREDENTIALS);

        var httpEntity = new HttpEntity<>(body, headers);

        var response = restTemplate.exchange(
                cibConvenioConfig.getTokenUrl(),
                HttpMethod.POST,
                httpEntity,
                JsonNode.class
        ).getBody();

        // A missing body or a body without "access_token" becomes a 400 RestException, so callers
        // never receive a response that lacks the token field.
        if (Objects.isNull(response) || !response.has(ACCESS_TOKEN_KEY)) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token do Sinter/CADURB.");
        }
        return response;
    }

    private String renovarToken(IntegracaoTokenService tokenService) {
        var response = requestNewToken();
        // The string returned here is what both public methods return, so it comes from whatever
        // saveIntegracaoToken derives from the response.
        return tokenService.saveIntegracaoToken(CODIGO_INTEGRACAO_CIB, IntegracaoTokenOperation.CIB, response);
    }

    /**
     * When more than one service accepts "DEFAULT", list order decides; when none does, an
     * EloValidationException is thrown before any lookup or request.
     */
    private IntegracaoTokenService getTokenService() {
        return integracaoTokenServices.stream()
                .filter(s -> s.accept(ACCEPT_DEFAULT))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        "Não encontrado service para lidar com o tipo de token DEFAULT"));
    }
}
