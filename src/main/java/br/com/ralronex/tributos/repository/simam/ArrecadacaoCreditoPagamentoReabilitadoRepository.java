/*
 * Plain CRUD repository for ArrecadacaoCreditoPagamentoReabilitado, keyed by the composite
 * ArrecadacaoCreditoPagamentoReabilitadoId, adding no queries beyond those inherited.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoReabilitadoId;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoPagamentoReabilitadoRepository
        extends CrudRepository<ArrecadacaoCreditoPagamentoReabilitado, ArrecadacaoCreditoPagamentoReabilitadoId> {
}
