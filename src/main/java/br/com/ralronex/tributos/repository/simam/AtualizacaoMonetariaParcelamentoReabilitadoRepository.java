/*
 * Exposes inherited CrudRepository operations for
 * AtualizacaoMonetariaCreditoParcelamentoReabilitado, keyed by
 * AtualizacaoMonetariaCreditoParcelamentoReabilitadoId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaParcelamentoReabilitadoRepository extends
    CrudRepository<AtualizacaoMonetariaCreditoParcelamentoReabilitado, AtualizacaoMonetariaCreditoParcelamentoReabilitadoId> {

}
