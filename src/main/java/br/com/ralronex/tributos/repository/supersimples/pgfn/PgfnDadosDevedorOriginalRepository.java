/*
 * Declares the Spring repository bean for PgfnDadosDevedorOriginal entities keyed by Long, with no
 * extra queries.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorOriginal;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnDadosDevedorOriginalRepository extends CrudRepository<PgfnDadosDevedorOriginal, Long> {

}
