/*
 * Spring Data repository for installment-rehabilitation deductions on active debt, keyed by the
 * composite DeducaoReabilitacaoParcelamentoDividaAtivaId and adding no queries to the project's
 * CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoReabilitacaoParcelamentoDividaAtivaRepository extends CrudRepository<DeducaoReabilitacaoParcelamentoDividaAtiva, DeducaoReabilitacaoParcelamentoDividaAtivaId> {
}
