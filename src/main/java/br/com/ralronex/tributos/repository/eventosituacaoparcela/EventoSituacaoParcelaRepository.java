/*
 * Repository of EventoSituacaoParcela entities that adds the custom situation lookup through the
 * fragment interface and its Impl class.
 */
package br.com.ralronex.tributos.repository.eventosituacaoparcela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EventoSituacaoParcela;

public interface EventoSituacaoParcelaRepository
		extends CrudRepository<EventoSituacaoParcela, Long>, EventoSituacaoParcelaCustomRepository {

}
