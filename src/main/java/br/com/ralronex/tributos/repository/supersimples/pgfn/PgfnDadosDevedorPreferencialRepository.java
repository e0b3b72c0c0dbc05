/*
 * Declares the Spring repository bean for PgfnDadosDevedorPreferencial entities keyed by Long,
 * adding nothing beyond CrudRepository's declarations.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorPreferencial;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnDadosDevedorPreferencialRepository extends CrudRepository<PgfnDadosDevedorPreferencial, Long> {

}
