/*
 * Runs the expired-license update for business registrations asynchronously in its own
 * transaction. execute first skips the run if a task for the same schedule is still running, then
 * creates a tracking task, builds the filter from the schedule's parameters and requires a
 * registration status in it. It hands the update to the registration service, notifies the result,
 * and closes the task as finished or with an error message, so failures are recorded on the task
 * rather than thrown to the caller.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors.implementations;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.AtualizaAlvaraVencidoMobiliarioResponseDTO;
import br.com.ralronex.tributos.dto.FiltroAlvaraVencidoDTO;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.agendamentorotina.executors.AgendamentoRotinaExecutorImpl;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@Slf4j
public class AtualizaAlvaraVencidoMobiliarioExecutor extends AgendamentoRotinaExecutorImpl {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final List<AgendamentoRotinaNotifier> notifiers;
    private final TarefaAssincronaService tarefaAssincronaService;

    /**
     * Each parameter key must match a field of FiltroAlvaraVencidoDTO; entries that do not match
     * or fail to convert are logged and left at the DTO's defaults.
     */
    @Override
    protected Object parseFilter(Map<String, String> param) {
        FiltroAlvaraVencidoDTO filtros = new FiltroAlvaraVencidoDTO();
        param.forEach((key,value) -> this.setField(filtros,key,value));
        return filtros;
    }

    @Override
    public boolean accept(AgendamentoRotina agendamentoRotina) {
        return TipoAgendamentoRotina.ATUALIZA_ALVARA_VENCIDO_MOBILIARIO.equals(agendamentoRotina.getRotina());
    }

    @Override
    public List<AgendamentoRotinaNotifier> getNotifiers() {
        return this.notifiers;
    }

    /**
     * The lookup uses the task type, a fixed key and the schedule id as text, so only runs of the
     * same schedule block each other.
     */
    private Boolean verificarTarefaEmExecucao(Long idAgendamento) {
        return tarefaAssincronaService.existsProcessoEmExecucao(
            TipoTarefaAssincrona.ATUALIZACAO_MOBILIARIO_ALVARA_VENCIDO,
            "CHAVE_ATUALIZACAO_ALVARA_VENCIDO_MOBILIARIO",
            idAgendamento.toString()
        );
    }

    @Override
    @Async
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void execute(AgendamentoRotina agendamentoRotina) {
        // Boolean.TRUE.equals treats a null answer as not running.
        if(Boolean.TRUE.equals(verificarTarefaEmExecucao(agendamentoRotina.getId()))){
            log.info("Atualização de Alvarás Vencidos em Cadastros Mobiliários ainda está em execução.");
            return;
        }

        // The task is created before the filter is checked so that a missing status can be
        // recorded against it.
        TarefaAssincronaExecucao tarefa =
            tarefaAssincronaService.createTarefaAssincronaAtualizacaoMobiliarioAlvaraVencido(agendamentoRotina.getId());

        var filtroAlvaraVencidoDTO = (FiltroAlvaraVencidoDTO) this.parseFilter(agendamentoRotina.getParametros());

        if(filtroAlvaraVencidoDTO.getStatusMobiliario() == null){
            String mensagemErro =
                "Não foi possivel atualizar o cadastro mobiliario, não foi encontrado o status do alvará vencido no Filtro.";
            log.error(mensagemErro);
            tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
            return;
        }

        // Only reached when the status is present, so the update always receives a filter with a
        // status.
        this.atualizaAlvaraVencido(filtroAlvaraVencidoDTO,tarefa,agendamentoRotina);
    }

    private void atualizaAlvaraVencido(
        FiltroAlvaraVencidoDTO filtroAlvaraVencidoDTO,
        TarefaAssincronaExecucao tarefa,
        AgendamentoRotina agendamentoRotina
    ) {
        log.debug("Iniciando verificação de Alvarás Vencidos do Cadastro Mobiliário");
        // Any exception from the update or from the notification, including the one rethrown by
        // enviarEmail, is caught here and stored on the task; finalizarExecucao is then skipped.
        try {
            var cadastrosAtualizados =
                cadastroMobiliarioService.atualizaAlvaraVencido(filtroAlvaraVencidoDTO, tarefa);

            this.enviarEmail(cadastrosAtualizados, agendamentoRotina);

            tarefaAssincronaService.finalizarExecucao(tarefa);
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(tarefa, e.getMessage());
        }
    }

    private void enviarEmail(AtualizaAlvaraVencidoMobiliarioResponseDTO cadastrosAtualizados,
            AgendamentoRotina agendamentoRotina) {

        // If either count is null, no notification is sent and the task is still finalized as
        // successful.
        if(cadastrosAtualizados.getQtdSucesso() != null && cadastrosAtualizados.getQtdErros() != null ){
            try {
                // getNotifier throws when no notifier accepts the routine; that error is also
                // caught here and rethrown with the message saying the records were updated.
                getNotifier(agendamentoRotina).notify(agendamentoRotina, cadastrosAtualizados);
            } catch (Exception e) {
                String mensagemErro = "Cadastros foram atualizados, contudo erro ao enviar e-mail ao usuário " + e.getMessage();
                log.error(mensagemErro, e);
                throw new EloValidationException(mensagemErro);
            }
        }

    }
}
