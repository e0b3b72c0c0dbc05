/*
 * Spring repository for ErroRegistroSicredi entities with Long ids, with no queries beyond those
 * inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.ErroRegistroSicredi;

import org.springframework.stereotype.Repository;

@Repository
public interface ErroRegistroSicrediRepository extends CrudRepository<ErroRegistroSicredi, Long> {
}
