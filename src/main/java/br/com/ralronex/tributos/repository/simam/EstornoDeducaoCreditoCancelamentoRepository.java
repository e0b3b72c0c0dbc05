/*
 * Repository for EstornoDeducaoCancelamento keyed by EstornoDeducaoCancelamentoId. Unlike several
 * of its siblings it has no @Repository annotation, and it adds no methods.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoId;

public interface EstornoDeducaoCreditoCancelamentoRepository extends CrudRepository<EstornoDeducaoCancelamento, EstornoDeducaoCancelamentoId> {

}
