/*
 * Exposes inherited CrudRepository operations for
 * AtualizacaoMonetariaCreditoPagamentoReabilitadoDa, keyed by
 * AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoPagamentoReabilitadoDa;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoPagamentoReabilitadoDaRepository extends
    CrudRepository<AtualizacaoMonetariaCreditoPagamentoReabilitadoDa, AtualizacaoMonetariaCreditoPagamentoReabilitadoDaId> {

}
