/*
 * Repository bean for EstornoDeducaoCreditoCredito keyed by EstornoDeducaoCreditoCreditoId. All
 * its operations come from the project's CrudRepository base type.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoDeducaoCreditoCreditoRepository extends CrudRepository<EstornoDeducaoCreditoCredito, EstornoDeducaoCreditoCreditoId> {

}
