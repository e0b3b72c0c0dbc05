/*
 * Spring repository for IntegracaoPixPagoLog entities with Long ids, offering only the inherited
 * CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;

import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoPixPagoLogRepository extends CrudRepository<IntegracaoPixPagoLog, Long> {
}
