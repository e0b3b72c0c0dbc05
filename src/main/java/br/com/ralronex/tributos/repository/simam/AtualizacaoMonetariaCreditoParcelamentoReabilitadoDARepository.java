/*
 * Exposes inherited CrudRepository operations for
 * AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA, keyed by
 * AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId, and declares nothing further.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoParcelamentoReabilitadoDARepository extends
    CrudRepository<AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA, AtualizacaoMonetariaCreditoParcelamentoReabilitadoDAId> {

}
