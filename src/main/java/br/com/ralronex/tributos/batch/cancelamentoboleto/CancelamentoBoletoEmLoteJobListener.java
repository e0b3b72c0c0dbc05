/*
 * Reacts to the start and end of a batch boleto-cancellation job, keeping a panel notification and
 * the cancellation record's status in step with the run. beforeJob sends a "started" notification
 * and saves its id in the job's execution context. afterJob reads that id back and counts the
 * items in ERRO. Then, based on the job's BatchStatus, it updates the cancellation's situation and
 * error flag, sends a final notification that carries the saved id, and pushes a final progress
 * update for the first step. Statuses other than COMPLETED, FAILED, STOPPED and UNKNOWN leave the
 * record and the notifications untouched.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoleto;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.notification.impl.CancelamentoBoletoEmLoteNotification;
import br.com.ralronex.tributos.repository.CancelamentoBoletoItemRepository;
import br.com.ralronex.tributos.repository.CancelamentoBoletoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CancelamentoBoletoEmLoteJobListener extends JobExecutionListenerSupport {

    /**
     * Key in the job execution context that passes the notification id from beforeJob to afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    private final CancelamentoBoletoRepository cancelamentoBoletoRepository;

    private final CancelamentoBoletoItemRepository itemRepository;

    private final CancelamentoBoletoEmLoteNotification notification;

    @Override
    public void beforeJob(@NotNull JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // The cancellation id comes from the "idCancelamento" job parameter and is only used in
        // the message text here.
        Long idCancelamento = jobExecution.getJobParameters().getLong("idCancelamento");
        // Optional.empty() is passed because no notification exists yet. The returned id, if any,
        // is kept so that the later sends can pass it on.
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Cancelamento de boletos em lote iniciado.",
                String.format("O cancelamento de boletos em lote com código %d foi iniciado.", idCancelamento),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);

        // The id is stored as its String form, or as null when send returned empty.
        jobExecution.getExecutionContext().put(
                ID_NOTIFICACAO,
                notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(@NotNull JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idCancelamento = jobExecution.getJobParameters().getLong("idCancelamento");
        // The stored value is turned back into an Optional<UUID> by the service, so every final
        // send below gets the id that beforeJob stored.
        Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(
                jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Computed once, before the status checks, and shared by every branch. For example, 3
        // items in ERRO give a count of 3 and so true, while 0 gives false.
        boolean temErros = itemRepository.countByCancelamentoIdAndSituacao(
                idCancelamento, SituacaoCancelamentoBoletoItem.ERRO) > 0;

        // A completed job still ends in ERRO, with a FAILED panel status, when any item failed.
        // Only a run with no failed items ends as CANCELADO.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            atualizarSituacao(idCancelamento, temErros,
                    temErros ? SituacaoCancelamentoBoleto.ERRO : SituacaoCancelamentoBoleto.CANCELADO);

            notificacaoService.send(
                    temErros ? "Cancelamento de boletos em lote finalizado com erros."
                            : "Cancelamento de boletos em lote finalizado.",
                    temErros
                            ? String.format(
                            "O cancelamento de boletos em lote com código %d foi finalizado, mas alguns boletos falharam.",
                            idCancelamento)
                            : String.format(
                            "O cancelamento de boletos em lote com código %d foi finalizado com sucesso.",
                            idCancelamento),
                    jobExecution,
                    notificacaoId,
                    temErros ? NotificationStatus.FAILED : NotificationStatus.COMPLETED);
            // A second notification channel uses the tributos enum (ERROR/SUCCESS), not the panel
            // library's NotificationStatus.
            notificarProgressoFinal(jobExecution,
                    temErros ? br.com.ralronex.tributos.enums.NotificationStatus.ERROR
                            : br.com.ralronex.tributos.enums.NotificationStatus.SUCCESS);
        }

        // A failed job always gets situation ERRO, but the isError flag still reflects only
        // whether items were marked ERRO.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            atualizarSituacao(idCancelamento, temErros, SituacaoCancelamentoBoleto.ERRO);

            notificacaoService.send(
                    "Cancelamento de boletos em lote interrompido.",
                    String.format(
                            "O cancelamento de boletos em lote com código %d foi interrompido. Os boletos já confirmados pelo banco permanecem cancelados; os demais continuam com o cancelamento pendente e podem ser retomados.",
                            idCancelamento),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
            notificarProgressoFinal(jobExecution, br.com.ralronex.tributos.enums.NotificationStatus.ERROR);
        }

        // The STOPPED and UNKNOWN branches act the same as FAILED and differ only in the message
        // wording.
        if (BatchStatus.STOPPED.equals(jobExecution.getStatus())) {
            atualizarSituacao(idCancelamento, temErros, SituacaoCancelamentoBoleto.ERRO);

            notificacaoService.send(
                    "Cancelamento de boletos em lote interrompido.",
                    String.format(
                            "O cancelamento de boletos em lote com código %d foi interrompido manualmente. Os boletos já confirmados pelo banco permanecem cancelados; os demais continuam com o cancelamento pendente e podem ser retomados.",
                            idCancelamento),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
            notificarProgressoFinal(jobExecution, br.com.ralronex.tributos.enums.NotificationStatus.ERROR);
        }

        if (BatchStatus.UNKNOWN.equals(jobExecution.getStatus())) {
            atualizarSituacao(idCancelamento, temErros, SituacaoCancelamentoBoleto.ERRO);

            notificacaoService.send(
                    "Cancelamento de boletos em lote interrompido.",
                    String.format(
                            "O cancelamento de boletos em lote com código %d foi interrompido de forma inesperada. Os boletos já confirmados pelo banco permanecem cancelados; os demais continuam com o cancelamento pendente e podem ser retomados.",
                            idCancelamento),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
            notificarProgressoFinal(jobExecution, br.com.ralronex.tributos.enums.NotificationStatus.ERROR);
        }
    }

    /**
     * Does nothing if no cancellation exists with this id. Otherwise it sets both the flag and the
     * situation and saves them in one call.
     */
    private void atualizarSituacao(Long idCancelamento, boolean temErros, SituacaoCancelamentoBoleto situacao) {
        cancelamentoBoletoRepository.findById(idCancelamento)
                .ifPresent(cancelamentoBoleto -> {
                    cancelamentoBoleto.setIsError(temErros);
                    cancelamentoBoleto.setSituacao(situacao);
                    cancelamentoBoletoRepository.save(cancelamentoBoleto);
                });
    }

    /**
     * Only the first step execution gets the final progress update. If the job has no step
     * executions, nothing is sent.
     */
    private void notificarProgressoFinal(JobExecution jobExecution, br.com.ralronex.tributos.enums.NotificationStatus status) {
        jobExecution.getStepExecutions().stream().findFirst()
                .ifPresent(stepExecution -> notification.notifyProgress(stepExecution, status));
    }

}
