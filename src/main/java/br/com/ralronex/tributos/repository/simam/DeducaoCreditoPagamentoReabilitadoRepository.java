/*
 * Spring Data repository for rehabilitated payment deductions, keyed by the composite
 * DeducaoPagamentoReabilitadoId and adding no queries to the project's CRUD base.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitadoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoPagamentoReabilitadoRepository extends CrudRepository<DeducaoPagamentoReabilitado, DeducaoPagamentoReabilitadoId> {
}
