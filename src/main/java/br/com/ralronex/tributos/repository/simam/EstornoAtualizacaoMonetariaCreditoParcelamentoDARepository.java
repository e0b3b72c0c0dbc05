/*
 * Persistence interface for EstornoAtualizacaoMonetariaCreditoParcelamentoDA rows, addressed by
 * the composite EstornoAtualizacaoMonetariaCreditoParcelamentoDAId key; it declares nothing beyond
 * the operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaCreditoParcelamentoDARepository
        extends CrudRepository<EstornoAtualizacaoMonetariaCreditoParcelamentoDA,
        EstornoAtualizacaoMonetariaCreditoParcelamentoDAId> {
}
