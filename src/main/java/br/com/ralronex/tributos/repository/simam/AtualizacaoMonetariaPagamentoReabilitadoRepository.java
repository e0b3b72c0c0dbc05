/*
 * Exposes inherited CrudRepository operations for AtualizacaoMonetariaPagamentoReabilitado, keyed
 * by AtualizacaoMonetariaPagamentoReabilitadoId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoReabilitadoId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaPagamentoReabilitadoRepository extends
    CrudRepository<AtualizacaoMonetariaPagamentoReabilitado, AtualizacaoMonetariaPagamentoReabilitadoId> {

}
