/*
 * Gives CnaeServico entities, keyed by Long, the inherited CRUD operations and nothing more.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CnaeServico;

public interface CnaeServicoRepository extends CrudRepository<CnaeServico, Long> {

}
