/*
 * Declares the Spring repository bean for SuperSimplesEvento entities keyed by Long, with no
 * queries beyond CrudRepository's.
 */
package br.com.ralronex.tributos.repository.supersimples.evento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesEvento;

import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesEventoRepository extends CrudRepository<SuperSimplesEvento, Long> {

}
