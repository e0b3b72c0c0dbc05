/*
 * Declares the Spring repository bean for DassendaArquivoCalculoItem entities keyed by Long,
 * adding nothing beyond what CrudRepository declares.
 */
package br.com.ralronex.tributos.repository.supersimples.dassenda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculoItem;

import org.springframework.stereotype.Repository;

@Repository
public interface DassendaArquivoCalculoItemRepository extends CrudRepository<DassendaArquivoCalculoItem, Long> {

}
