/*
 * Spring Data repository for rehabilitated payment deductions on active debt, keyed by the
 * composite DeducaoPagamentoReabilitadoDividaAtivaId and adding no queries to the project's CRUD
 * base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitadoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitadoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoPagamentoReabilitadoDividaAtivaRepository extends CrudRepository<DeducaoPagamentoReabilitadoDividaAtiva, DeducaoPagamentoReabilitadoDividaAtivaId> {
}
