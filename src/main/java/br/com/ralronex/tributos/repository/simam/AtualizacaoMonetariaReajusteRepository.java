/*
 * Gives AtualizacaoMonetariaReajuste rows keyed by AtualizacaoMonetariaReajusteId only the
 * operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaReajusteRepository extends
    CrudRepository<AtualizacaoMonetariaReajuste, AtualizacaoMonetariaReajusteId> {

}
