/*
 * Starts the monetary update batch job for installment agreements, aimed at the month after the
 * context's current date. Schedule parameters fill the job parameters first, then year, month and
 * main entity are overwritten from the context, so parameters with those names have no effect. The
 * job runs outside any transaction, and a failure to start it is logged and rethrown as
 * AtualizacaoMonetariaException with the cause attached.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.exception.AtualizacaoMonetariaException;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.service.batch.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoJobStarter;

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
public class AtualizacaoMonetariaExecutor extends AgendamentoRotinaExecutorImpl {

    private final AtualizacaoMonetariaParcelamentoJobStarter jobStarter;
    private final List<AgendamentoRotinaNotifier> notifiers;
    private final ContextService contextService;

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.ATUALIZACAO_MONETARIA.equals(agendamentoRotina.getRotina());
    }

    /**
     * NOT_SUPPORTED suspends any transaction of the caller, so starting the job is not tied to
     * one.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void execute(AgendamentoRotina agendamentoRotina) {
        AtualizacaoMonetariaParcelamentoParams filtros =
            (AtualizacaoMonetariaParcelamentoParams) this.parseFilter(agendamentoRotina.getParametros());

        // For a current date in December of year Y, plusMonths(1) gives January of Y+1, so mes
        // becomes 1 and exercicio Y+1. A day past the end of the next month is clamped, which does
        // not matter because only month and year are used.
        LocalDate dataProximoMes = contextService.getDataAtual().plusMonths(1L);

        Long proximoMes = Long.valueOf(dataProximoMes.getMonthValue());
        Long exercicioProximoMes = Long.valueOf(dataProximoMes.getYear());
        // These setters run after parseFilter, so they replace any value the schedule supplied for
        // the same fields.
        filtros.setExercicio(exercicioProximoMes);
        filtros.setMes(proximoMes);
        filtros.setEntidade(contextService.getEntidadePrincipal());

        try {
            log.debug("Iniciando job de atualização monetária. Filtros: {}",filtros);
            jobStarter.startJob(filtros);
            log.debug("Job de atualização monetária iniciado com sucesso.");
        } catch (Exception e) {
            log.error("Erro ao iniciar o job de atualização monetária: {}",e.getMessage(), e);
            throw new AtualizacaoMonetariaException("Erro ao iniciar o job de atualização monetária", e);
        }

    }

    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        log.debug("Obtendo notifiers para o executor de atualização monetária.");
        return this.notifiers;
    }

    /**
     * Keys must match fields of AtualizacaoMonetariaParcelamentoParams; unmatched or unconvertible
     * entries are logged and skipped.
     */
    @Override
    protected Object parseFilter(Map<String, String> param) {
        log.debug("Convertendo parâmetros para AtualizacaoMonetariaParcelamentoParams: {}",param);
        AtualizacaoMonetariaParcelamentoParams filtros = new AtualizacaoMonetariaParcelamentoParams();
        param.forEach((key, value) -> this.setField(filtros, key, value));
        return filtros;
    }

}
