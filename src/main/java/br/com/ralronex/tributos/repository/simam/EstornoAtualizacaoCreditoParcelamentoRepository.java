/*
 * Persistence interface for EstornoAtualizacaoCreditoParcelamento rows, addressed by the composite
 * EstornoAtualizacaoCreditoParcelamentoId key; it keeps only the operations inherited from
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoCreditoParcelamentoRepository extends
        CrudRepository<EstornoAtualizacaoCreditoParcelamento, EstornoAtualizacaoCreditoParcelamentoId> {
}
