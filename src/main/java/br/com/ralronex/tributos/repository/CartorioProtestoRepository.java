/*
 * Spring-registered repository that gives CartorioProtesto entities, keyed by Long, only the
 * inherited CRUD operations and declares no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.CartorioProtesto;

import org.springframework.stereotype.Repository;

@Repository
public interface CartorioProtestoRepository extends CrudRepository<CartorioProtesto, Long> {

}
