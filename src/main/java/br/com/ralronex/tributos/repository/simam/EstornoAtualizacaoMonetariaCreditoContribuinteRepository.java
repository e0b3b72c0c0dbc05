/*
 * Persistence interface for EstornoAtualizacaoMonetariaCreditoContribuinte rows, addressed by the
 * composite EstornoAtualizacaoMonetariaCreditoContribuinteId key; it declares nothing beyond the
 * operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinteId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaCreditoContribuinteRepository
        extends CrudRepository<EstornoAtualizacaoMonetariaCreditoContribuinte,
        EstornoAtualizacaoMonetariaCreditoContribuinteId> {
}
