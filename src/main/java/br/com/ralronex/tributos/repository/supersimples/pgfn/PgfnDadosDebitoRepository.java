/*
 * Declares the Spring repository bean for PgfnDadosDebito entities keyed by Long, with no extra
 * queries.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnDadosDebitoRepository extends CrudRepository<PgfnDadosDebito, Long> {

}
