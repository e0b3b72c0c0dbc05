/*
 * Spring Data repository for batch items that combines the shared CRUD operations with the custom
 * bulk insert and DTO lookups.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;

import org.springframework.stereotype.Repository;

@Repository
public interface LoteItemIntegracaoContabilRepository extends CrudRepository<LoteItemIntegracaoContabil, Long>,LoteItemIntegracaoContabilCustomRepository {

}
