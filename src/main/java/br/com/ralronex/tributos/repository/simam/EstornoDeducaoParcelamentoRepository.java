/*
 * Repository for EstornoDeducaoParcelamento keyed by EstornoDeducaoParcelamentoId, with no methods
 * beyond the project's CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoParcelamentoId;

public interface EstornoDeducaoParcelamentoRepository extends CrudRepository<EstornoDeducaoParcelamento, EstornoDeducaoParcelamentoId> {

}
