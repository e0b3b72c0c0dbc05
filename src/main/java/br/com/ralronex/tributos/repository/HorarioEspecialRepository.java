/*
 * Spring Data repository for HorarioEspecial entities keyed by Long, with no added queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.HorarioEspecial;

public interface HorarioEspecialRepository extends CrudRepository<HorarioEspecial, Long> {

}
