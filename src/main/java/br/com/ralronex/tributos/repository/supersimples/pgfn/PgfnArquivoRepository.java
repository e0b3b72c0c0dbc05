/*
 * Spring repository for PgfnArquivo entities keyed by Long, adding a lookup by hash that yields an
 * empty Optional when nothing matches.
 */
package br.com.ralronex.tributos.repository.supersimples.pgfn;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface PgfnArquivoRepository extends CrudRepository<PgfnArquivo, Long> {

    Optional<PgfnArquivo> findByHash(String hash);

}
