/*
 * Contract for saving and reading refresh tokens of bank integrations, keyed by bank code and
 * IntegracaoTokenOperation, with accept letting callers pick an implementation by a string key.
 * The default overloads fill missing arguments with Optional.empty() for the step execution id and
 * null for id. Implementations therefore only write the widest form of each method.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public interface IntegracaoRefreshTokenService {

    boolean accept(String chave);
    /**
     * Chains into the three-argument form with an empty step execution id, which then passes a
     * null id.
     */
    default Optional<String> getRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation) {return getRefreshToken(codigoBanco, operation, Optional.empty());}
    default Optional<String> getRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation, Optional<Long> stepExecutionId) {return getRefreshToken(codigoBanco, operation, stepExecutionId, null);}
    /**
     * Implementations must accept an empty step execution id and a null id, because the defaults
     * above always pass those.
     */
    Optional<String> getRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation, Optional<Long> stepExecutionId, Long id);

    /**
     * Chains through the four-argument form down to the five-argument one, with an empty step id
     * and a null id.
     */
    default String saveIntegracaoWithRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation, JsonNode node) {return saveIntegracaoWithRefreshToken(codigoBanco, operation, node, Optional.empty());}
    default String saveIntegracaoWithRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation, JsonNode node, Optional<Long> stepExecutionId) {return saveIntegracaoWithRefreshToken(codigoBanco, operation, node, stepExecutionId,  null);}
    /**
     * Like getRefreshToken, this form receives Optional.empty() and null from the shorter
     * overloads and must handle both.
     */
    String saveIntegracaoWithRefreshToken(Long codigoBanco, IntegracaoTokenOperation operation, JsonNode node, Optional<Long> stepExecutionId, Long id);
}
