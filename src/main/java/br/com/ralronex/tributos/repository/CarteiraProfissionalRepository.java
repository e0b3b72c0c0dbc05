/*
 * Gives CarteiraProfissional entities, keyed by Long, the CRUD operations inherited from the
 * shared base repository and nothing more.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CarteiraProfissional;

public interface CarteiraProfissionalRepository extends CrudRepository<CarteiraProfissional, Long> {

}
