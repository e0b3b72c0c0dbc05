/*
 * Repository for EstornoDeducaoPagamentoDividaAtiva keyed by EstornoDeducaoPagamentoDividaAtivaId.
 * Every operation is inherited from the project's CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtivaId;

public interface EstornoDeducaoCreditoPagamentoDividaAtivaRepository extends CrudRepository<EstornoDeducaoPagamentoDividaAtiva, EstornoDeducaoPagamentoDividaAtivaId> {

}
