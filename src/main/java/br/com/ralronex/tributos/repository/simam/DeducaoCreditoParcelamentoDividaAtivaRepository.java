/*
 * Spring Data repository for installment-plan deductions on active debt, keyed by the composite
 * DeducaoParcelamentoDividaAtivaId and adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoParcelamentoDividaAtivaRepository extends CrudRepository<DeducaoParcelamentoDividaAtiva, DeducaoParcelamentoDividaAtivaId> {
}
