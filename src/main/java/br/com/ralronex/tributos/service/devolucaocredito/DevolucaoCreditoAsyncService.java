/*
 * Runs a batch inutilization of credit refunds in the background and tracks it as an asynchronous
 * task. It first creates a task execution record keyed by the selection and sends a STARTED
 * notification. It then delegates the work to DevolucaoCreditoService and closes the execution as
 * finished or errored. A closing notification follows, reusing the notification id returned at
 * start. The execution must exist before any notification, because every notification title and
 * payload carries its task.
 */
package br.com.ralronex.tributos.service.devolucaocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoInutilizacaoLoteDTO;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
@Slf4j
public class DevolucaoCreditoAsyncService {

    private final DevolucaoCreditoService devolucaoCreditoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;

    /**
     * Only STARTED, COMPLETED and FAILED have texts here; any other status would reach
     * notificacaoService with a null message.
     */
    private static final Map<NotificationStatus, String> messagesNotificacao = Map.of(
            NotificationStatus.STARTED, "Iniciada inutilização de devoluções de crédito",
            NotificationStatus.COMPLETED, "Concluída inutilização de devoluções de crédito",
            NotificationStatus.FAILED, "Inutilização de devoluções de crédito falhou"
    );

    /**
     * When invoked through the Spring proxy this runs on an async executor, so the caller returns
     * at once. Exceptions from the batch call are logged and recorded on the execution instead of
     * propagating. Failures in creating the execution or sending the first notification happen
     * before the try and are not caught here.
     */
    @Async
    public void inutilizarDevolucoesEmLote(DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO, UserSecurityDTO user) {
        TarefaAssincronaExecucao execucao = startTarefaAssincrona(inutilizacaoDTO);
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // The returned id, possibly empty, is handed to stopTarefaAssincrona so the closing
        // notification is sent with the same notification id as the start one.
        Optional<UUID> idNotificacao = notificaInicioTarefaAssincrona(execucao, user);
        log.debug("Preparando inutilização de devoluções de crédito em lote: {}", tarefa);
        try {
            devolucaoCreditoService.inutilizarDevolucoesEmLote(inutilizacaoDTO);
            // Because this call is inside the try, an exception thrown while finalizing or
            // notifying completion also sends the flow into the FAILED branch below.
            this.stopTarefaAssincrona(execucao, idNotificacao, user, NotificationStatus.COMPLETED, null);
            log.debug("Concluída inutilização de devoluções de crédito em lote. Tarefa: {}", tarefa);
        } catch (Exception exception) {
            log.error("Erro ao inutilizar devoluções de crédito em lote na tarefa {}.", tarefa, exception);
            this.stopTarefaAssincrona(execucao, idNotificacao, user, NotificationStatus.FAILED, exception);
        }
    }

    private TarefaAssincronaExecucao startTarefaAssincrona(DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO) {
        return this.tarefaAssincronaService
                .createTarefaAssincronaInutilizacaoDevolucaoCredito(buildChave(inutilizacaoDTO));
    }

    private String buildChave(DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO) {
        if (Boolean.TRUE.equals(inutilizacaoDTO.todosSelecionados())) {
            return "todosSelecionados:true;filtro:" + inutilizacaoDTO.filtro();
        }
        return "todosSelecionados:false;selecionados:" + inutilizacaoDTO.selecionados();
    }

    private Optional<UUID> notificaInicioTarefaAssincrona(TarefaAssincronaExecucao execucao, UserSecurityDTO user) {
        // No notification exists yet, so an empty id is passed and the service's returned id
        // becomes the one later updated.
        return this.notificaCliente(execucao, Optional.empty(), user, NotificationStatus.STARTED);
    }

    private void stopTarefaAssincrona(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
            UserSecurityDTO user, NotificationStatus status, Exception exception) {
        // FAILED records the exception message on the execution. Every other status, here only
        // COMPLETED, finalizes it normally.
        if (NotificationStatus.FAILED.equals(status)) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }
        notificaCliente(execucao, idNotificacao, user, status);
    }

    private Optional<UUID> notificaCliente(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
            UserSecurityDTO user, NotificationStatus status) {
        Long tarefaId = execucao.getTarefaAssincrona().getId();
        // For task id 42 the title reads "Inutilização de devoluções de crédito da tarefa 42".
        String titulo = String.format("Inutilização de devoluções de crédito da tarefa %s", tarefaId);
        String mensagem = messagesNotificacao.get(status);
        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();

        return notificacaoService.send(titulo, mensagem, tarefa, idNotificacao, user, status);
    }
}
