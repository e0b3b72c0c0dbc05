/*
 * Gives AtualizacaoMonetariaCreditoParcelamentoDA, keyed by its Id type, inherited CrudRepository
 * operations plus whatever its custom repository fragment declares.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaCreditoParcelamentoDARepository extends
    CrudRepository<AtualizacaoMonetariaCreditoParcelamentoDA, AtualizacaoMonetariaCreditoParcelamentoDAId>,
    AtualizacaoMonetariaCreditoParcelamentoDACustomRepository {

}
