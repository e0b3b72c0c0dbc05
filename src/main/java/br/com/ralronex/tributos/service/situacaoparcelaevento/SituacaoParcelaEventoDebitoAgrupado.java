/*
 * Rejects every parcel by throwing EloValidationException, so this event never produces a status
 * and callers receive a validation error instead of an Optional.
 */
package br.com.ralronex.tributos.service.situacaoparcelaevento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoParcela;

import java.util.Optional;

public class SituacaoParcelaEventoDebitoAgrupado implements SituacaoParcelaEvento {

    public Optional<Long> getNovaSituacaoParcela(SituacaoParcela situacaoParcela) {
        throw new EloValidationException("Evento não implementado.");
    }

}
