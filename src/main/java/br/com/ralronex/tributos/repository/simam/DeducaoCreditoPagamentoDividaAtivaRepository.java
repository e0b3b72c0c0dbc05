/*
 * Spring Data repository for payment deductions on active debt, keyed by the composite
 * DeducaoPagamentoDividaAtivaId and adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoPagamentoDividaAtivaRepository extends CrudRepository<DeducaoPagamentoDividaAtiva, DeducaoPagamentoDividaAtivaId> {
}
