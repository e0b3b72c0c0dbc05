/*
 * CRUD repository interface for ListaServico entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ListaServico;

public interface ListaServicoRepository extends CrudRepository<ListaServico, Long> {

	
}
