/*
 * Gives AtualizacaoMonetariaCreditoParcelamento rows keyed by AtualizacaoCreditoParcelamentoId
 * only the operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamento;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoParcelamentoRepository extends
    CrudRepository<AtualizacaoMonetariaCreditoParcelamento, AtualizacaoCreditoParcelamentoId> {

}
