/*
 * CRUD access for DebitoCarne entities with Long ids, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoCarne;

public interface DebitoCarneRepository extends CrudRepository<DebitoCarne, Long> {

}
