/*
 * Spring Data repository for payment deductions, keyed by the composite DeducaoPagamentoId and
 * adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoPagamentoRepository extends CrudRepository<DeducaoPagamento, DeducaoPagamentoId> {
}
