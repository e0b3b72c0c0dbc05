/*
 * Answers which installment situation follows a given event by passing the event type and the
 * current SituacaoParcela straight to the repository query, with no logic of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.repository.eventosituacaoparcela.EventoSituacaoParcelaRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class EventoSituacaoParcelaService {

    private final EventoSituacaoParcelaRepository eventoSituacaoParcelaRepository;

    public EventoSituacaoParcelaService(EventoSituacaoParcelaRepository eventoSituacaoParcelaRepository) {
        this.eventoSituacaoParcelaRepository = eventoSituacaoParcelaRepository;
    }

    /**
     * The new situation comes back as a Long id, not an entity, so callers must resolve it
     * themselves if they need the full SituacaoParcela.
     */
    public Optional<Long> getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum tipoEvento, SituacaoParcela situacaoParcela) {
        return eventoSituacaoParcelaRepository.getNovaSituacaoParcela(tipoEvento, situacaoParcela);
    }
}
