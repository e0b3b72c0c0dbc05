/*
 * Spring Data repository for IntegracaoNegativacaoLog entities with Long ids; it declares no
 * queries, so only inherited operations are available.
 */
package br.com.ralronex.tributos.repository.integracaonegativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaonegativacao.IntegracaoNegativacaoLog;

public interface IntegracaoNegativacaoLogRepository extends CrudRepository<IntegracaoNegativacaoLog, Long> {
}
