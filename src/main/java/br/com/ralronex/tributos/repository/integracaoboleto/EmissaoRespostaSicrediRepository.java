/*
 * Spring repository for EmissaoRespostaSicredi entities with Long ids, with only the operations
 * inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.EmissaoRespostaSicredi;

import org.springframework.stereotype.Repository;

@Repository
public interface EmissaoRespostaSicrediRepository extends CrudRepository<EmissaoRespostaSicredi, Long> {

}
