/*
 * Spring Data repository for FormaCorrecao, using only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.FormaCorrecao;

public interface FormaCorrecaoRepository extends CrudRepository<FormaCorrecao, Long> {
}
