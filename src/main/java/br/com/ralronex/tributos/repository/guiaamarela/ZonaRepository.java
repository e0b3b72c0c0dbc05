/*
 * Persistence access for Zona entities keyed by Long ids, with no added queries.
 */
package br.com.ralronex.tributos.repository.guiaamarela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.guiaamarela.Zona;

public interface ZonaRepository extends CrudRepository<Zona, Long> {
}
