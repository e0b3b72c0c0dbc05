/*
 * Repository bean for EstornoDeducaoParcelamentoDividaAtiva keyed by the composite
 * EstornoDeducaoParcelamentoDividaAtivaId. Every operation comes from the project's
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoDividaAtivaId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDeducaoParcelamentoDividaAtivaRepository extends CrudRepository<EstornoDeducaoParcelamentoDividaAtiva, EstornoDeducaoParcelamentoDividaAtivaId> {

}
