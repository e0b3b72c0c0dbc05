/*
 * Gives AtualizacaoMonetariaReajusteDA rows keyed by AtualizacaoMonetariaReajusteDAId only the
 * operations inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoMonetariaReajusteDARepository extends
    CrudRepository<AtualizacaoMonetariaReajusteDA, AtualizacaoMonetariaReajusteDAId> {

}
