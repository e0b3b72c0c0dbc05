/*
 * Contract for storing and reading integration access tokens keyed by bank and operation, with an
 * optional step execution id and agreement id. Callers pick an implementation by passing a type
 * string to accept. The shorter overloads pass Optional.empty() for the step id and null for the
 * agreement id, then delegate to the full methods.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public interface IntegracaoTokenService {

  boolean accept(String tipo);

  default String saveIntegracaoToken(
      Long codigoBanco,
      IntegracaoTokenOperation operation,
      JsonNode node) {
    return saveIntegracaoToken(codigoBanco, operation, node, Optional.empty());
  }

  default String saveIntegracaoToken(
      Long codigoBanco,
      IntegracaoTokenOperation operation,
      JsonNode node,
      Optional<Long> stepExecutionId) {
    return saveIntegracaoToken(codigoBanco, operation, node, stepExecutionId, null);
  }

  String saveIntegracaoToken(
      Long codigoBanco,
      IntegracaoTokenOperation operation,
      JsonNode json,
      Optional<Long> stepExecutionId, Long idConvenio);

  default Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation) {
    return getAccessToken(codigoBanco, operation, Optional.empty());
  }

  default Optional<String> getAccessToken(
      Long codigoBanco,
      IntegracaoTokenOperation operation,
      Optional<Long> stepExecutionId) {
    return getAccessToken(codigoBanco, operation, stepExecutionId, null);
  }

  /**
   * An empty result means no usable token is stored, and the caller is expected to obtain a new
   * one.
   */
  Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation,
      Optional<Long> stepExecutionId, Long idConvenio);
}
