/*
 * Spring Data repository for credit launch tax rows, keyed by the composite
 * LancamentoCreditoTributoId, with only the inherited CRUD methods.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributoId;

import org.springframework.stereotype.Repository;

@Repository
public interface LancamentoCreditoTributoRepository extends CrudRepository<LancamentoCreditoTributo, LancamentoCreditoTributoId> {

}
