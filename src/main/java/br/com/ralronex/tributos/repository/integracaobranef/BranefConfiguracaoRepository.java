/*
 * Repository for BranefConfiguracao entities with Long ids, with no queries beyond the inherited
 * CrudRepository ones.
 */
package br.com.ralronex.tributos.repository.integracaobranef;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaobranef.BranefConfiguracao;

public interface BranefConfiguracaoRepository extends CrudRepository<BranefConfiguracao, Long> {
}
