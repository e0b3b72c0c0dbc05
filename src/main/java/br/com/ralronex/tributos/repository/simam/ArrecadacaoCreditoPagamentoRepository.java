/*
 * Plain CRUD repository for ArrecadacaoCreditoPagamento, keyed by the composite
 * ArrecadacaoCreditoPagamentoId, with no queries beyond those inherited.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoPagamentoRepository
        extends CrudRepository<ArrecadacaoCreditoPagamento, ArrecadacaoCreditoPagamentoId> {
}
