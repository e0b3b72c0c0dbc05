/*
 * Spring repository for DeducaoCreditoCreditoDividaAtiva keyed by composite
 * DeducaoCreditoCreditoDividaAtivaId, adding nothing to the CrudRepository base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoCreditoDividaAtivaRepository extends CrudRepository<DeducaoCreditoCreditoDividaAtiva, DeducaoCreditoCreditoDividaAtivaId> {
}
