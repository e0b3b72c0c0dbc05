/*
 * Persistence interface for EstornoArrecadacaoCreditoPagamento rows, addressed by the composite
 * EstornoArrecadacaoCreditoPagamentoId key; it adds no methods to the ones inherited from
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoArrecadacaoCreditoPagamentoRepository extends
        CrudRepository<EstornoArrecadacaoCreditoPagamento, EstornoArrecadacaoCreditoPagamentoId> {
}
