/*
 * Starts the CRA confirmation or return integration job for today's date. One executor accepts
 * both INTEGRACAO_CONFIRMACAO_CRA and INTEGRACAO_RETORNO_CRA routines. execute maps the routine
 * type to the matching TipoArquivoCra and hands it, with today's date and the routine id, to the
 * job starter outside any transaction. A validation exception from the starter is logged at info
 * level and swallowed, being treated as a run already in progress for that date.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.batch.protesto.confirmacaoretornocra.IntegracaoConfirmacaoRetornoCraJobStarter;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class IntegracaoConfirmacaoRetornoCraExecutor extends AgendamentoRotinaExecutorImpl {

    private final IntegracaoConfirmacaoRetornoCraJobStarter jobStarter;

    private final List<AgendamentoRotinaNotifier> notifiers;

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        final TipoAgendamentoRotina rotina = agendamentoRotina.getRotina();
        return TipoAgendamentoRotina.INTEGRACAO_CONFIRMACAO_CRA.equals(rotina) ||
                TipoAgendamentoRotina.INTEGRACAO_RETORNO_CRA.equals(rotina);
    }

    /**
     * NOT_SUPPORTED suspends any caller transaction while the job is started.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void execute(AgendamentoRotina agendamentoRotina) {
        // Only INTEGRACAO_CONFIRMACAO_CRA maps to CONFIRMACAO. Every other routine type, including
        // INTEGRACAO_RETORNO_CRA, maps to RETORNO.
        final TipoArquivoCra tipoArquivo = TipoAgendamentoRotina.INTEGRACAO_CONFIRMACAO_CRA.equals(agendamentoRotina.getRotina()) ? TipoArquivoCra.CONFIRMACAO : TipoArquivoCra.RETORNO;
        // The date is taken once, so both log lines and the job refer to the same day even if the
        // call crosses midnight.
        final LocalDate dataArquivo = LocalDate.now();

        try {
            log.debug("Iniciando job de {} CRA para a data {}.", tipoArquivo, dataArquivo);
            jobStarter.startJobParaDia(tipoArquivo, dataArquivo, agendamentoRotina.getId());
            log.debug("Job de {} CRA iniciado com sucesso para a data {}.", tipoArquivo, dataArquivo);
        } catch (EloValidationException e) {
            log.info("Job de {} CRA para {} já está em execução. Ignorando este disparo. {}", tipoArquivo, dataArquivo, e.getMessage());
        }
    }

    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        return notifiers;
    }

    @Override
    protected Object parseFilter(Map<String, String> param) {
        // Returns null because execute reads no routine parameters and never calls this method.
        return null;
    }
}
