/*
 * Gives AtualizacaoMonetariaPagamento rows keyed by AtualizacaoMonetariaPagamentoId only the
 * operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaPagamentoRepository extends
    CrudRepository<AtualizacaoMonetariaPagamento, AtualizacaoMonetariaPagamentoId> {

}
