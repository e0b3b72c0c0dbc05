/*
 * Gives AtualizacaoMonetariaPagamentoDA rows keyed by AtualizacaoMonetariaPagamentoDAId only the
 * operations inherited from the project's CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoPagamentoDARepository extends
    CrudRepository<AtualizacaoMonetariaPagamentoDA, AtualizacaoMonetariaPagamentoDAId> {

}
