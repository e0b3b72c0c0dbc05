/*
 * Starts the batch job that removes negativation records, outside any transaction. The job takes
 * no arguments and execute reads no schedule parameters, using today's date only in log and error
 * messages. A failure to start is logged and rethrown as IntegracaoNegativacaoException with the
 * cause attached. The notifier list is injected and exposed through getNotifiers.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.batch.negativacao.ExclusaoRegistroNegativacaoJobStarter;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoException;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class ExclusaoRegistroNegativacaoExecutor extends AgendamentoRotinaExecutorImpl {

    private final ExclusaoRegistroNegativacaoJobStarter jobStarter;

    private final List<AgendamentoRotinaNotifier> notifiers;

    @Override
    protected Object parseFilter(Map<String, String> param) throws Exception {
        return null;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.EXCLUSAO_REGISTRO_NEGATIVACOES.equals(agendamentoRotina.getRotina());
    }

    /**
     * NOT_SUPPORTED suspends any transaction of the caller while the job is being started.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void execute(AgendamentoRotina agendamentoRotina) {
        try {
            // Today's date is converted with DateUtils only for the log text; it is read again in
            // each message rather than once.
            log.debug("Iniciando job de exclusão automática das negativações. Data Referência: {}",DateUtils.localDateToDate(LocalDate.now()));
            jobStarter.startJob();
            log.debug("job de exclusão automática das negativações iniciado com sucesso.");
        } catch (Exception e) {
            log.error("Erro ao iniciar job de exclusão automática das negativações. Data Referência: {}. Erro: {}",
                DateUtils.localDateToDate(LocalDate.now()),e.getMessage(),e);
            throw new IntegracaoNegativacaoException("Erro ao iniciar o job de atualização monetária. Data Referência: %s"
                .formatted(DateUtils.localDateToDate(LocalDate.now())), e);
        }
    }

    /**
     * Returns the injected list unchanged; the debug line is logged on every call.
     */
    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        log.debug("Obtendo notifiers para o executor da exclusão automática da negativação.");
        return this.notifiers;
    }
}
