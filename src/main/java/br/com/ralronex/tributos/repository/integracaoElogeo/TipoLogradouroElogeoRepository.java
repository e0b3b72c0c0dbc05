/*
 * Declares a repository for TipoLogradouro entities with Long ids, using only the inherited
 * CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.integracaoElogeo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoLogradouro;

public interface TipoLogradouroElogeoRepository extends CrudRepository<TipoLogradouro, Long> {

}
