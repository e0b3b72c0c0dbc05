/*
 * Spring repository for SuperSimplesArquivoEvento entities keyed by Long, adding a lookup by hash
 * that returns an empty Optional when no event file matches.
 */
package br.com.ralronex.tributos.repository.supersimples.evento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesArquivoEventoRepository extends CrudRepository<SuperSimplesArquivoEvento, Long> {

    Optional<SuperSimplesArquivoEvento> findByHash(String hash);

}
