/*
 * Persistence interface for EstornoAtualizacaoMonetariaCreditoCreditoDA rows, addressed by the
 * composite EstornoAtualizacaoMonetariaCreditoCreditoDAId key; it declares nothing beyond the
 * inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaCreditoCreditoDARepository
        extends CrudRepository<EstornoAtualizacaoMonetariaCreditoCreditoDA, EstornoAtualizacaoMonetariaCreditoCreditoDAId> {
}
