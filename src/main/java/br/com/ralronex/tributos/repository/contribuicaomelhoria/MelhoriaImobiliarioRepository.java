/*
 * CRUD repository for MelhoriaImobiliario keyed by the composite MelhoriaImobiliarioId. It adds no
 * queries and uses only the inherited methods.
 */
package br.com.ralronex.tributos.repository.contribuicaomelhoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaImobiliario;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaImobiliarioId;

import org.springframework.stereotype.Repository;

@Repository
public interface MelhoriaImobiliarioRepository extends CrudRepository<MelhoriaImobiliario, MelhoriaImobiliarioId> {
}
