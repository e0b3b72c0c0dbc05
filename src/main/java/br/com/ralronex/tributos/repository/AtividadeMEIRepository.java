/*
 * CRUD repository for AtividadeMEI entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AtividadeMEI;

public interface AtividadeMEIRepository
		extends CrudRepository<AtividadeMEI, Long> {

}
