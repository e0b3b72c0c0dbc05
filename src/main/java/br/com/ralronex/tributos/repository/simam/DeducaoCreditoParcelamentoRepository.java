/*
 * Spring Data repository for installment-plan deductions, keyed by the composite
 * DeducaoParcelamentoId and adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoParcelamentoRepository extends CrudRepository<DeducaoParcelamento, DeducaoParcelamentoId> {
}
