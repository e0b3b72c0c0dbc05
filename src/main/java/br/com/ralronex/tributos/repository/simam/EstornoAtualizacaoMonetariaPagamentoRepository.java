/*
 * Persistence interface for EstornoAtualizacaoMonetariaPagamento rows, addressed by the composite
 * EstornoAtualizacaoMonetariaPagamentoId key; it declares nothing beyond the inherited
 * CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaPagamentoRepository extends
        CrudRepository<EstornoAtualizacaoMonetariaPagamento, EstornoAtualizacaoMonetariaPagamentoId> {
}
