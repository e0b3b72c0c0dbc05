/*
 * CRUD repository for MelhoriaEdital keyed by the composite MelhoriaEditalId, declaring no queries
 * beyond those it inherits.
 */
package br.com.ralronex.tributos.repository.contribuicaomelhoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;

import org.springframework.stereotype.Repository;

@Repository
public interface MelhoriaEditalRepository extends CrudRepository<MelhoriaEdital, MelhoriaEditalId> {
}
