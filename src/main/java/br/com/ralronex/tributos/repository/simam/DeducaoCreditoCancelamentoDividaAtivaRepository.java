/*
 * Spring repository for DeducaoCancelamentoDividaAtiva keyed by the composite
 * DeducaoCancelamentoDividaAtivaId, with only inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoCancelamentoDividaAtivaRepository extends CrudRepository<DeducaoCancelamentoDividaAtiva, DeducaoCancelamentoDividaAtivaId> {
}
