/*
 * Supplies a bank access token, reusing a stored one while it is valid and otherwise requesting a
 * new one through the OAuth client-credentials flow. obterToken first asks the token service for a
 * stored token and calls requestNewToken only on a miss. It then saves the response through the
 * same service, which returns the stored value. The token service is the first injected
 * IntegracaoTokenService that accepts "DEFAULT".
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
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
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
public class BbTokenAccessService {

  private static final String HEADER_AUTHORIZATION = "Authorization";
  private static final String BB_OAUTH_GRANT_TYPE = "client_credentials";
  private static final String GRANT_TYPE = "grant_type";
  private static final String SCOPE = "scope";
  private static final String AUTHORIZATION_BASIC_TOKEN = "Basic";
  private static final String ACCCES_TOKEN = "access_token";
  private static final String ACCEPT_DEFAULT = "DEFAULT";

  private final List<IntegracaoTokenService> integracaoTokenServices;

  private final RestTemplate restTemplate;

  /**
   * REQUIRES_NEW runs the lookup and the save in their own transaction, so a newly stored token
   * commits even if the caller's transaction later rolls back.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public String obterToken(BbOauth bbOauth, Optional<Long> stepExecutionId) {
    var tokenService = getTokenService();
    var accessToken = tokenService.getAccessToken(bbOauth.getCodBanco(), bbOauth.getOperacaoBanco(),
        stepExecutionId, bbOauth.getIdConvenio());
    if (accessToken.isPresent()) {
      return accessToken.get();
    }

    var response = requestNewToken(bbOauth);
    return tokenService.saveIntegracaoToken(
        bbOauth.getCodBanco(),
        bbOauth.getOperacaoBanco(),
        response,
        stepExecutionId,
        bbOauth.getIdConvenio());
  }

  /**
   * Sends the client id and secret as HTTP Basic credentials, and grant_type and scope as a form
   * body. A null response body, or one without access_token, raises a BAD_REQUEST RestException.
   */
  public JsonNode requestNewToken(BbOauth bbOauth) {
    // Example: client id abc with secret xyz is Base64-encoded from the text "abc:xyz".
    var authorizationBase64 = Base64.getEncoder().encodeToString(
        (bbOauth.getClientId() + ":" + bbOauth.getClientSecret()).getBytes());

    var headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    headers.set(
        HEADER_AUTHORIZATION,
        String.format("%s %s", AUTHORIZATION_BASIC_TOKEN, authorizationBase64));

    var body = new LinkedMultiValueMap<String, String>();
    body.add(GRANT_TYPE, BB_OAUTH_GRANT_TYPE);
    body.add(SCOPE, bbOauth.getScope());
    var httpEntity = new HttpEntity<>(body, headers);

    var response = restTemplate.exchange(
        bbOauth.getUrl(),
        HttpMethod.POST,
        httpEntity,
        JsonNode.class).getBody();
    if (Objects.isNull(response) || !response.has(ACCCES_TOKEN)) {
      throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");
    }
    return response;
  }

  /**
   * The type is always "DEFAULT", so with the DEFAULT implementation the response must also carry
   * expires_in for the save to succeed. If no injected service accepts "DEFAULT", an
   * EloValidationException is thrown.
   */
  private IntegracaoTokenService getTokenService() {
    return integracaoTokenServices.stream().filter(s -> s.accept(ACCEPT_DEFAULT)).findFirst()
        .orElseThrow(() -> new EloValidationException(
            "Não encontrado service para lidar com o tipo de token " + ACCEPT_DEFAULT));
  }
}
