/*
 * Repository for EstornoDeducaoPagamento keyed by the composite EstornoDeducaoPagamentoId. It adds
 * no queries to the project's CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoId;

public interface EstornoDeducaoCreditoPagamentoRepository extends CrudRepository<EstornoDeducaoPagamento, EstornoDeducaoPagamentoId> {

}
