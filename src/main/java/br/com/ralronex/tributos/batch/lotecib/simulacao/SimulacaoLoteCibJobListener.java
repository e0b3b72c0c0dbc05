/*
 * Brackets the simulation job with lot bookkeeping and panel notifications. Before the job, it
 * links the lot to this execution and sends a STARTED notification. It keeps the notification id
 * as a string in the job execution context so that afterJob can update the same notification.
 * After the job, it first raises any failed step's status onto the job, then reacts to the final
 * status. On COMPLETED it finalizes the simulation and reports the apt and pending counts. On
 * FAILED it marks the lot ERRO_SIMULACAO.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;
import br.com.ralronex.tributos.repository.lotecib.LoteCibRepository;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.lotecib.LoteCibService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteCibJobListener extends JobExecutionListenerSupport {

    private static final String ID_LOTE = "idLote";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final LoteCibRepository loteCibRepository;
    private final LoteCibService loteCibService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

        // The lot is re-saved with this execution attached, so the lot records which run performed
        // its simulation.
        final var loteCib = loteCibRepository.findOne(idLote);
        loteCib.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
        loteCibRepository.save(loteCib);

        final var title = String.format("Iniciada a Simulação do Lote CIB %d", idLote);
        final var message = String.format("Iniciada a classificação dos cadastros do lote CIB %d", idLote);

        final var notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);
        // The id is stored as a string because the execution context holds strings. An empty
        // string stands in for a notification that was never created.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        final var notificacaoIdString = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // A blank stored id becomes null, so the final notification is sent without a previous id
        // to update.
        final var notificacaoId = StringUtils.isBlank(notificacaoIdString) ? null : UUID.fromString(notificacaoIdString);

        // This must run first. A step that ended FAILED may leave the job in another status, and
        // only after promotion does onFailed see FAILED. The two handlers are mutually exclusive,
        // and for other statuses such as STOPPED neither runs.
        onHavingFailedSteps(jobExecution);
        onCompleted(jobExecution, notificacaoId);
        onFailed(jobExecution, notificacaoId);
    }

    /**
     * When several steps failed, each later one overwrites the job's exit status, while failure
     * exceptions from all of them accumulate on the job.
     */
    private void onHavingFailedSteps(JobExecution jobExecution) {
        jobExecution.getStepExecutions()
                    .stream()
                    .filter(stepExecution -> BatchStatus.FAILED.equals(stepExecution.getStatus()))
                    .forEach(stepExecution -> {
                        jobExecution.setStatus(stepExecution.getStatus());
                        jobExecution.setExitStatus(stepExecution.getExitStatus());
                        stepExecution.getFailureExceptions().forEach(jobExecution::addFailureException);
                    });
    }

    private void onCompleted(JobExecution jobExecution, UUID notificacaoId) {
        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // Finalizing the lot returns the summary that supplies the apt and pending counts for
            // the message.
            final var resumo = loteCibService.finalizarSimulacao(idLote);

            final var title = String.format("Concluída a Simulação do Lote CIB %d", idLote);
            final var message = String.format("Concluída a classificação do lote CIB %d - %d apto(s), %d pendente(s)",
                                               idLote, resumo.getQtdeAptos(), resumo.getQtdePendentes());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
    }

    private void onFailed(JobExecution jobExecution, UUID notificacaoId) {
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

            final var loteCib = loteCibRepository.findOne(idLote);
            loteCib.setSituacao(SituacaoLoteCib.ERRO_SIMULACAO);
            loteCibRepository.save(loteCib);

            final var title = String.format("Erro na Simulação do Lote CIB %d", idLote);
            final var message = String.format("Não foi possível classificar os cadastros do lote CIB %d", idLote);
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    /**
     * Any exception from the notification service is logged and turned into an empty result. A
     * notification outage therefore never fails the job, and it only leaves an empty id in the
     * context.
     */
    private Optional<UUID> sendNotification(String title,
                                            String message,
                                            JobExecution jobExecution,
                                            UUID notificationId,
                                            NotificationStatus status) {
        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        try {
            return notificacaoService.send(title, message, jobExecution, Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Não foi possível enviar a notificação da simulação do lote CIB {} para o status de {}", idLote, status);
            return Optional.empty();
        }
    }
}
