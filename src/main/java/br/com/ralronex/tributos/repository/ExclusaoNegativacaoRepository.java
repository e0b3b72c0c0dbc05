/*
 * Spring Data repository for ExclusaoNegativacao, using only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ExclusaoNegativacao;

public interface ExclusaoNegativacaoRepository  extends CrudRepository<ExclusaoNegativacao, Long> {
}
