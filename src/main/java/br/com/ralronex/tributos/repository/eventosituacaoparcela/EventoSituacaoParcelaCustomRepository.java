/*
 * Custom repository fragment that maps an event and a current SituacaoParcela to a new situation
 * id.
 */
package br.com.ralronex.tributos.repository.eventosituacaoparcela;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;

import java.util.Optional;

public interface EventoSituacaoParcelaCustomRepository {

    /**
     * The Optional is empty only when the resolved query returns a null value.
     */
    Optional<Long> getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum tipoEvento, SituacaoParcela situacaoParcela);
}
