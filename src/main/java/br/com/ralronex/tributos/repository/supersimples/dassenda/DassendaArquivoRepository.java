/*
 * Spring repository for DassendaArquivo entities keyed by Long, adding a lookup by hash that
 * yields an empty Optional when nothing matches.
 */
package br.com.ralronex.tributos.repository.supersimples.dassenda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface DassendaArquivoRepository extends CrudRepository<DassendaArquivo, Long> {

    Optional<DassendaArquivo> findByHash(String hash);

}
