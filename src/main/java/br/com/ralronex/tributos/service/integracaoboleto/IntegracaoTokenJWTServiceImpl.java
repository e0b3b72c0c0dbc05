/*
 * Stores access tokens whose expiry comes from the token itself rather than from the response: the
 * exp claim is read from the decoded JWT payload. Saving looks up the row for bank, operation,
 * agreement id and optional step execution id, then creates that row or overwrites it. Reading
 * returns the stored value only while the entity's isValid check passes. The type string "JWT"
 * selects this service, and it offers no refresh-token support.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.integracoes.IntegracaoToken;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.integracoes.IntegracaoTokenRepository;
import br.com.ralronex.tributos.util.JWTTokenUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class IntegracaoTokenJWTServiceImpl implements IntegracaoTokenService {

  private final IntegracaoTokenRepository repository;

  public IntegracaoTokenJWTServiceImpl(IntegracaoTokenRepository repository) {
    this.repository = repository;
  }

  @Override
  public Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Optional<Long> stepExecutionId, Long idConvenio) {
    return getIntegracaoToken(codigoBanco, operation, idConvenio, stepExecutionId)
        .filter(IntegracaoToken::isValid)
        .map(IntegracaoToken::getValor);
  }

  @Override
  public boolean accept(String tipo) {
    return "JWT".equals(tipo);
  }

  @Override
  public String saveIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation,
      JsonNode json, Optional<Long> stepExecutionId, Long idConvenio) {
    var token = getIntegracaoToken(codigoBanco, operation,  idConvenio, stepExecutionId);
    // The access token is extracted before choosing between create and update, so a response
    // without access_token fails before any repository write.
    var newAccessToken = json.get("access_token").asText();
    return token.isEmpty() ?
        createIntegracaoToken(codigoBanco, operation, idConvenio, newAccessToken, stepExecutionId).getValor()
        : updateIntegracaoToken(token.get(), newAccessToken).getValor();
  }

  private Optional<IntegracaoToken> getIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Long idConvenio, Optional<Long> stepExecutionId) {
    return repository.findIntegracaoTokenByBancoAndOperationAndIdConvenioAndStepExecutionId(codigoBanco, operation, idConvenio,
        stepExecutionId.orElse(null));
  }

  private IntegracaoToken createIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, Long idConvenio,
      String newAccessToken, Optional<Long> stepExecutionId) {

    var token =  new IntegracaoToken();
    token.setBanco(codigoBanco);
    token.setOperation(operation);
    token.setValor(newAccessToken);
    token.setExpiracao(getExpirationTimeInSecondsFromJWTToken(newAccessToken));
    token.setStepExecutionId(stepExecutionId.orElse(null));
    token.setIdConvenio(idConvenio);
    return repository.save(token);
  }

  private IntegracaoToken updateIntegracaoToken(IntegracaoToken token,
      String newAccessToken) {
    token.setValor(newAccessToken);
    token.setExpiracao(getExpirationTimeInSecondsFromJWTToken(newAccessToken));
    return repository.save(token);
  }

  /**
   * Casts the "payload" entry of the decoded token to HashMap and returns its exp value as text,
   * matching the epoch-seconds strings that the DEFAULT service stores. A payload without exp
   * fails with a NullPointerException.
   */
  private String getExpirationTimeInSecondsFromJWTToken(String encodedToken) {
    return ((HashMap<?, ?>) JWTTokenUtils.decodeToken(encodedToken).get("payload"))
        .get("exp")
        .toString();
  }
}
