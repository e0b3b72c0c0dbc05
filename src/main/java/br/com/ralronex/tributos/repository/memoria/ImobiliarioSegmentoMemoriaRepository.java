/*
 * Repository for ImobiliarioSegmentoMemoria entities, keyed by the composite
 * ImobiliarioSegmentoMemoriaId; it declares no queries beyond the inherited ones.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioSegmentoMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioSegmentoMemoriaId;

import org.springframework.stereotype.Repository;

@Repository
public interface ImobiliarioSegmentoMemoriaRepository extends CrudRepository<ImobiliarioSegmentoMemoria, ImobiliarioSegmentoMemoriaId> {
}
