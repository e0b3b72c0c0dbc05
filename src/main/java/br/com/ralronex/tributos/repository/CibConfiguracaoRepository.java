/*
 * Gives CibConfiguracao entities, keyed by Long, the inherited CRUD operations and nothing more.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CibConfiguracao;

public interface CibConfiguracaoRepository extends CrudRepository<CibConfiguracao, Long> {
}
