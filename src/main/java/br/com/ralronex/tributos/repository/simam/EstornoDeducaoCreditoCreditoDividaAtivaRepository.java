/*
 * Repository for EstornoDeducaoCreditoCreditoDividaAtiva keyed by its composite id class. It takes
 * everything from the project's CrudRepository and declares nothing of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtivaId;

public interface EstornoDeducaoCreditoCreditoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCreditoCreditoDividaAtiva, EstornoDeducaoCreditoCreditoDividaAtivaId> {

}
