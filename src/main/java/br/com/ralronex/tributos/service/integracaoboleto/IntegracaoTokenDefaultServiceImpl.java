/*
 * Stores access tokens returned by token endpoints, keyed by bank, operation, agreement id and an
 * optional step execution id, and hands them back while they are still valid. Each save first
 * looks up the row for those keys and then either creates a new entity or overwrites the one
 * found, so repeated saves reuse that row. Expiry times are stored as strings of absolute epoch
 * seconds, computed from the relative lifetimes in the JSON response. The refresh-token variants
 * also store a second token with its own expiry.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.integracoes.IntegracaoToken;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.integracoes.IntegracaoTokenRepository;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class IntegracaoTokenDefaultServiceImpl implements IntegracaoTokenService, IntegracaoRefreshTokenService {

  private final IntegracaoTokenRepository repository;

  public IntegracaoTokenDefaultServiceImpl(IntegracaoTokenRepository repository) {
    this.repository = repository;
  }

  @Override
  public boolean accept(String tipo) {
    // Only the exact, case-sensitive type "DEFAULT" selects this service, and a null type returns
    // false.
    return "DEFAULT".equals(tipo);
  }

  /**
   * Returns the access token that is now stored, on either a new row or an updated one. The step
   * id is written only on creation, because an existing row was found by that same id.
   */
  @Override
  public String saveIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation,
      JsonNode json, Optional<Long> stepExecutionId, Long idConvenio) {
    var token = getIntegracaoToken(codigoBanco, operation, idConvenio, stepExecutionId);
    return token.isEmpty() ?
        createIntegracaoToken(codigoBanco, operation, idConvenio, json, stepExecutionId).getValor() :
        updateIntegracaoToken(token.get(), json).getValor();
  }

  /**
   * Returns empty both when no row exists and when the stored row fails isValid, so callers treat
   * an expired token the same as a missing one.
   */
  @Override
  public Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Optional<Long> stepExecutionId, Long idConvenio) {
    return getIntegracaoToken(codigoBanco, operation,  idConvenio, stepExecutionId)
        .filter(IntegracaoToken::isValid)
        .map(IntegracaoToken::getValor);
  }

  @Override
  public Optional<String> getRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Optional<Long> stepExecutionId, Long idConvenio) {
    return getIntegracaoToken(codigoBanco, operation, idConvenio, stepExecutionId)
        .filter(IntegracaoToken::isValidRefreshToken)
        .map(IntegracaoToken::getValorRefreshToken);
  }

  /**
   * Unlike saveIntegracaoToken, the create path saves the row once without a step id and then
   * saves it again through saveStepExecutionId, so creating a row writes it twice.
   */
  @Override
  public String saveIntegracaoWithRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation,
      JsonNode json, Optional<Long> stepExecutionId, Long idConvenio) {
    var token = getIntegracaoToken(codigoBanco, operation, idConvenio, stepExecutionId);
    return token.isEmpty() ?
        saveStepExecutionId(createIntegracaoWithRefreshToken(codigoBanco, operation,idConvenio, json),
            stepExecutionId).getValor() :
        updateIntegracaoWithRefreshToken(token.get(), json).getValor();
  }

  private Optional<IntegracaoToken> getIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, Long idConvenio,
      Optional<Long> stepExecutionId) {
    // An empty step id is passed to the query as null.
    return repository.findIntegracaoTokenByBancoAndOperationAndIdConvenioAndStepExecutionId(codigoBanco, operation, idConvenio,
        stepExecutionId.orElse(null));
  }

  private IntegracaoToken createIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, Long idConvenio,
      JsonNode json, Optional<Long> stepExecutionId) {
    // JsonNode.get returns null for an absent field, so a response without access_token or
    // expires_in fails with a NullPointerException before anything is saved.
    var newAccessToken = json.get("access_token").asText();

    var token =  new IntegracaoToken();
    token.setBanco(codigoBanco);
    token.setOperation(operation);
    token.setValor(newAccessToken);
    // expires_in is read as text and then parsed, so it works whether it arrives as a JSON number
    // or as a numeric string. Non-numeric text throws NumberFormatException.
    var expirationTime = Long.parseLong(json.get("expires_in").asText());
    token.setExpiracao(getExpirationTimeInSecondFromResponse(expirationTime));
    token.setStepExecutionId(stepExecutionId.orElse(null));
    token.setIdConvenio(idConvenio);
    return repository.save(token);
  }

  private IntegracaoToken updateIntegracaoToken(IntegracaoToken token, JsonNode json) {
    var newAccessToken = json.get("access_token").asText();
    token.setValor(newAccessToken);
    var expirationTime = Long.parseLong(json.get("expires_in").asText());
    token.setExpiracao(getExpirationTimeInSecondFromResponse(expirationTime));
    return repository.save(token);
  }

  /**
   * Example: with the clock at epoch second 1700000000 and expires_in 3600, the stored expiry is
   * the string "1700003600".
   */
  private String getExpirationTimeInSecondFromResponse(Long expirationTime){
    // The local wall-clock time is read and interpreted in the America/Sao_Paulo zone to get epoch
    // seconds.
    var currentSeconds = LocalDateTime.now().atZone(ZoneId.of("America/Sao_Paulo")).toEpochSecond();
    var totalSeconds = currentSeconds + expirationTime;
    return String.valueOf(totalSeconds);
  }

  private IntegracaoToken createIntegracaoWithRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Long idConvenio, JsonNode json){
    var newAccessToken = json.get("access_token").asText();
    // Both refresh_token and refresh_expires_in are required here. If either is missing, the call
    // fails before the save.
    var refresh_token = json.get("refresh_token").asText();

    var token = new IntegracaoToken();
    token.setBanco(codigoBanco);
    token.setOperation(operation);
    token.setValor(newAccessToken);
    token.setValorRefreshToken(refresh_token);
    var expirationTime = Long.parseLong(json.get("expires_in").asText());
    token.setExpiracao(getExpirationTimeInSecondFromResponse(expirationTime));
    var expirationTimeRefreshToken = Long.parseLong(json.get("refresh_expires_in").asText());
    token.setExpiracaoRefreshToken(getExpirationTimeInSecondFromResponse(expirationTimeRefreshToken));
    token.setIdConvenio(idConvenio);
    return repository.save(token);
  }

  /**
   * Second save of a freshly created refresh-token row. It modifies the entity returned by the
   * first save.
   */
  private IntegracaoToken saveStepExecutionId(IntegracaoToken token, Optional<Long> stepExecutionId) {
    token.setStepExecutionId(stepExecutionId.orElse(null));
    return repository.save(token);
  }

  /**
   * The existing row keeps its step id and agreement id. Only the two tokens and their expiries
   * are replaced.
   */
  private IntegracaoToken updateIntegracaoWithRefreshToken(IntegracaoToken token, JsonNode json){
    var newAccessToken = json.get("access_token").asText();
    var refresh_token = json.get("refresh_token").asText();

    token.setValor(newAccessToken);
    token.setValorRefreshToken(refresh_token);
    var expirationTime = Long.parseLong(json.get("expires_in").asText());
    token.setExpiracao(getExpirationTimeInSecondFromResponse(expirationTime));
    var expirationTimeRefreshToken = Long.parseLong(json.get("refresh_expires_in").asText());
    token.setExpiracaoRefreshToken(getExpirationTimeInSecondFromResponse(expirationTimeRefreshToken));
    return repository.save(token);
  }

}
