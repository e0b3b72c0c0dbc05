/*
 * Repository bean for EstornoDeducaoCancelamentoDividaAtiva, keyed by the composite
 * EstornoDeducaoCancelamentoDividaAtivaId. It is built on the project's own CrudRepository rather
 * than Spring's and declares no extra queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDeducaoCreditoCancelamentoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCancelamentoDividaAtiva, EstornoDeducaoCancelamentoDividaAtivaId> {

}
