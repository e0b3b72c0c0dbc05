/*
 * Contract for scheduled-routine executors: each implementation decides which routines it accepts,
 * runs them, and exposes notifiers, from which getNotifier picks the one that reports the outcome.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import java.util.List;

import org.springframework.http.HttpStatus;

public interface AgendamentoRotinaExecutor {

    boolean accept(AgendamentoRotina agendamentoRotina);

    void execute(AgendamentoRotina agendamentoRotina);

    List<AgendamentoRotinaNotifier> getNotifiers();

    /**
     * Returns the first notifier, in list order, whose accept is true; if none accepts, it throws
     * a RestException with BAD_REQUEST naming the routine.
     */
    default AgendamentoRotinaNotifier getNotifier(AgendamentoRotina agendamentoRotina) {
        return this.getNotifiers().stream()
                .filter(e -> e.accept(agendamentoRotina))
                .findFirst().orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST,
                        String.format("Não implementado notificador para a rotina %s", agendamentoRotina.getRotina().toString())));
    }
}
