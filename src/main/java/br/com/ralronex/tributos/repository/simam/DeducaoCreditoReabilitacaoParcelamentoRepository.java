/*
 * Spring Data repository for installment-rehabilitation deductions, keyed by the composite
 * DeducaoReabilitacaoParcelamentoId and adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoReabilitacaoParcelamentoRepository extends CrudRepository<DeducaoReabilitacaoParcelamento, DeducaoReabilitacaoParcelamentoId> {
}
