/*
 * Repository for ImobiliarioTestadaMemoria entities, keyed by the composite
 * ImobiliarioTestadaMemoriaId; it declares no queries beyond the inherited ones.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaMemoriaId;

import org.springframework.stereotype.Repository;

@Repository
public interface ImobiliarioTestadaMemoriaRepository extends CrudRepository<ImobiliarioTestadaMemoria, ImobiliarioTestadaMemoriaId> {
}
