/*
 * Finds a stored IntegracaoToken by bank, operation and batch step execution, with an optional
 * narrowing by convenio id, through Spring Data derived queries. Unlike most repositories here, it
 * extends Spring Data's own CrudRepository rather than the project's core base.
 */
package br.com.ralronex.tributos.repository.integracoes;

import br.com.ralronex.tributos.domain.integracoes.IntegracaoToken;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoTokenRepository extends CrudRepository<IntegracaoToken, Long> {
    /**
     * Spring Data builds the query from the method name. It returns an empty Optional when no row
     * matches and throws IncorrectResultSizeDataAccessException when more than one does.
     */
    Optional<IntegracaoToken> findIntegracaoTokenByBancoAndAndOperationAndStepExecutionId(Long banco, IntegracaoTokenOperation operation, Long stepExecutionId);
    /**
     * Same lookup as the method above, also filtered by idConvenio. In derived queries a null
     * argument is rendered as IS NULL, so passing null matches only tokens without a convenio.
     */
    Optional<IntegracaoToken> findIntegracaoTokenByBancoAndOperationAndIdConvenioAndStepExecutionId(Long banco, IntegracaoTokenOperation operation, Long idConvenio, Long stepExecutionId);
}
