/*
 * CRUD access to ConstrucaoValida entities keyed by Long, using only inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConstrucaoValida;

public interface ConstrucaoValidaRepository extends CrudRepository<ConstrucaoValida, Long> {
}
