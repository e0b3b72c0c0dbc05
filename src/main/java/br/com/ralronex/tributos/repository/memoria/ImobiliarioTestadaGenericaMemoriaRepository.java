/*
 * Repository for ImobiliarioTestadaGenericaMemoria entities with a Long id, exposing only
 * inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaGenericaMemoria;

import org.springframework.stereotype.Repository;

@Repository
public interface ImobiliarioTestadaGenericaMemoriaRepository extends CrudRepository<ImobiliarioTestadaGenericaMemoria, Long> {
}
