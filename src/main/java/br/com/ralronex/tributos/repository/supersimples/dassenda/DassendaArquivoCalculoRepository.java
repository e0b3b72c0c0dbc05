/*
 * Declares the Spring repository bean for DassendaArquivoCalculo entities keyed by Long, adding
 * nothing beyond what CrudRepository declares.
 */
package br.com.ralronex.tributos.repository.supersimples.dassenda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;

import org.springframework.stereotype.Repository;

@Repository
public interface DassendaArquivoCalculoRepository extends CrudRepository<DassendaArquivoCalculo, Long> {

}
