/*
 * Declares the Spring repository bean for PgfnEnderecoDevedorOriginal entities keyed by Long,
 * adding nothing beyond CrudRepository's declarations.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorOriginal;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnEnderecoDevedorOriginalRepository extends CrudRepository<PgfnEnderecoDevedorOriginal, Long> {

}
