/*
 * Repository for ItemIntegracaoPatrimonialProvisao entities with Long ids, inheriting every
 * operation from the project CrudRepository and adding none.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonialProvisao;

public interface ItemIntegracaoPatrimonialProvisaoRepository
    extends CrudRepository<ItemIntegracaoPatrimonialProvisao, Long> {
}
