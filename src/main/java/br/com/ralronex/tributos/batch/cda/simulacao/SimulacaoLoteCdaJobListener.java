/*
 * Tracks one batch simulation run on the `LoteCda` record and in user notifications. `beforeJob`
 * links the run to the batch, sends a start notification, and keeps its id in the job execution
 * context. `afterJob` first makes the job FAILED when any step failed. It then sets the batch
 * situation to generated or to error and updates the same notification. Notification errors are
 * logged and never change the job outcome.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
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
public class SimulacaoLoteCdaJobListener extends JobExecutionListenerSupport {

    private static final String DATA = "data";
    private static final String ID_LOTE = "idLote";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final LoteCdaRepository loteCdaRepository;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        LoteCda lote = loteCdaRepository.findOne(idLote);
        // Links this execution to the batch as its simulation run before any step starts.
        lote.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));

        loteCdaRepository.save(lote);

        // The `data` job parameter is required; `requireNonNull` throws when it is absent.
        LocalDate data = DateUtils.dateToLocalDate(
                Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        String title = "CDA - Inicianda a simulação do lote";
        String message = String.format(
                "Iniciada a geração de dados da simulação do lote de certidão de dívida ativa - %s",
                data.toString());

        Optional<UUID> notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);

        // An empty string is stored when sending failed, so `afterJob` can always read the key.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        String notificacaoIdString = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // A blank id becomes null, so the final notification is sent without linking it to the
        // start one.
        UUID notificacaoId = StringUtils.isBlank(notificacaoIdString) ? null : UUID.fromString(notificacaoIdString);

        LocalDate data = DateUtils.dateToLocalDate(
                Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        // Must run before the two checks below. For example, a job reported as COMPLETED whose
        // step ended FAILED is switched to FAILED, so `onFailed` runs instead of `onCompleted`.
        onHavingFailedSteps(jobExecution);

        onCompleted(jobExecution, notificacaoId, data);

        onFailed(jobExecution, notificacaoId, data);
    }

    private void onHavingFailedSteps(JobExecution jobExecution) {
        jobExecution.getStepExecutions().stream()
                .filter(stepExecution -> BatchStatus.FAILED.equals(stepExecution.getStatus()))
                .forEach(stepExecution -> {
                    jobExecution.setStatus(stepExecution.getStatus());
                    jobExecution.setExitStatus(stepExecution.getExitStatus());
                    // Copies the step's exceptions so the job execution reports why it failed.
                    stepExecution.getFailureExceptions().forEach(jobExecution::addFailureException);
                });
    }

    private void onCompleted(final JobExecution jobExecution, final UUID notificacaoId, final LocalDate data) {
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        LoteCda lote = loteCdaRepository.findOne(idLote);
        // Only COMPLETED changes the batch here and only FAILED in `onFailed`, so any other
        // status, such as STOPPED, leaves the batch situation unchanged and sends no final
        // notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            lote.setSituacao(SituacaoLoteCda.SIMULACAO_GERADA);

            loteCdaRepository.save(lote);

            String title = "CDA - Simulação do lote concluída";
            String message = String.format(
                    "Concluída a geração de dados da simulação do lote de certidão de dívida ativa - %s",
                    data.toString());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
    }

    private void onFailed(final JobExecution jobExecution, final UUID notificacaoId, final LocalDate data) {
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
            LoteCda lote = loteCdaRepository.findOne(idLote);
            lote.setSituacao(SituacaoLoteCda.ERRO_SIMULACAO);

            loteCdaRepository.save(lote);

            String title = "CDA - Erro na simulação do lote";
            String message = String.format(
                    "Não foi possível gerar os dados da simulação do lote de certidão de dívida ativa - %s",
                    data.toString());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    private Optional<UUID> sendNotification(
            final String title,
            final String message,
            final JobExecution jobExecution,
            final UUID notificationId,
            final NotificationStatus status) {
        // Any exception from the notification service is caught and logged with the status, and an
        // empty id is returned.
        try {
            return notificacaoService.send(
                    title, message, jobExecution, Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Não foi possível enviar a notificação da simulação do lote de CDA para o status de {}", status);
            return Optional.empty();
        }
    }
}
