/*
 * Gives ConfiguracaoAtividade entities, keyed by Long, the inherited CRUD operations and nothing
 * more.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConfiguracaoAtividade;

public interface ConfiguracaoAtividadeRepository extends CrudRepository<ConfiguracaoAtividade, Long> {
}
