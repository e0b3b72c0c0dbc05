/*
 * Keeps the lot's state and a notification in step with the send job. Before the job, it marks the
 * lot ENVIANDO with the execution, date and user, sends a STARTED notification and stores that
 * notification's id in the job's execution context. After the job, it copies failed step results
 * onto the job. Then it either recalculates the lot and reports the sent and failed counts as
 * COMPLETED, or marks the lot ERRO_ENVIO and reports FAILED, passing the stored notification id.
 * Notification errors are logged and never change the job's result.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import static java.lang.String.format;
import static org.springframework.batch.core.BatchStatus.COMPLETED;
import static org.springframework.batch.core.BatchStatus.FAILED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;
import br.com.ralronex.tributos.repository.lotecib.LoteCibRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.lotecib.LoteCibService;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class EnvioLoteCibJobListener extends JobExecutionListenerSupport {

    /**
     * Must match the required key in the job's validator and the key the reader reads from the job
     * parameters.
     */
    private static final String ID_LOTE = "idLote";
    /**
     * Execution context key holding the notification id as text; an empty string means no id is
     * available.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final LoteCibRepository loteCibRepository;
    private final LoteCibService loteCibService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        final var loteCib = loteCibRepository.findOne(idLote);
        // Links the lot to this execution of the send job.
        loteCib.setBatchJobExecutionEnvio(BatchJobExecution.of(jobExecution));
        loteCib.setDataEnvio(LocalDate.now());
        loteCib.setUsuarioEnvio(SecurityUtils.getUserAise());
        loteCib.setSituacao(SituacaoLoteCib.ENVIANDO);
        loteCibRepository.save(loteCib);
        final var title = format("Iniciado o Envio do Lote CIB %d", idLote);
        final var message = format("Iniciado o envio dos cadastros do lote CIB %d ao SINTER", idLote);
        final var notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);
        // An empty string is stored when the notification gave no id, so afterJob always finds a
        // string under this key.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        final var notificacaoIdString = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // A blank value becomes null and reaches the notification service as an empty Optional
        // instead of an id.
        final var notificacaoId = StringUtils.isBlank(notificacaoIdString) ? null : UUID.fromString(notificacaoIdString);
        // This must run first: a job whose step failed then has status FAILED, so onFailed handles
        // it and onCompleted does not. With any other status, such as STOPPED, neither branch runs
        // and the lot stays ENVIANDO.
        onHavingFailedSteps(jobExecution);
        onCompleted(jobExecution, notificacaoId);
        onFailed(jobExecution, notificacaoId);
    }

    /**
     * Copies the status, exit status and exceptions of each failed step onto the job; with several
     * failed steps the last one's status wins.
     */
    private void onHavingFailedSteps(JobExecution jobExecution) {
        jobExecution.getStepExecutions().stream()
                .filter(stepExecution -> FAILED.equals(stepExecution.getStatus()))
                .forEach(stepExecution -> {
                    jobExecution.setStatus(stepExecution.getStatus());
                    jobExecution.setExitStatus(stepExecution.getExitStatus());
                    stepExecution.getFailureExceptions().forEach(jobExecution::addFailureException);
                });
    }

    private void onCompleted(JobExecution jobExecution, UUID notificacaoId) {
        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        if (COMPLETED.equals(jobExecution.getStatus())) {
            // Recalculates the lot's situation from its items and returns the counts used in the
            // message.
            final var resumo = loteCibService.recalcularSituacaoPosEnvio(idLote);
            final var title = format("Concluído o Envio do Lote CIB %d", idLote);
            final var message = format("Concluído o envio do lote CIB %d ao SINTER - %d enviado(s), %d com erro",
                    idLote, resumo.getQtdeEnviados(), resumo.getQtdeErroEnvio());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
    }

    private void onFailed(JobExecution jobExecution, UUID notificacaoId) {
        if (FAILED.equals(jobExecution.getStatus())) {
            final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
            // The lot is loaded again here, so the situation set in beforeJob is overwritten on
            // the current row.
            final var loteCib = loteCibRepository.findOne(idLote);
            loteCib.setSituacao(SituacaoLoteCib.ERRO_ENVIO);
            loteCibRepository.save(loteCib);
            final var title = format("Erro no Envio do Lote CIB %d", idLote);
            final var message = format("Não foi possível concluir o envio do lote CIB %d ao SINTER", idLote);
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    /**
     * Catching every Exception keeps notification failures out of the job listener; the caller
     * then gets an empty Optional.
     */
    private Optional<UUID> sendNotification(String title, String message, JobExecution jobExecution,
                                            UUID notificationId, NotificationStatus status) {
        final var idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        try {
            return notificacaoService.send(title, message, jobExecution, Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Não foi possível enviar a notificação do envio do lote CIB {} para o status de {}", idLote, status);
            return Optional.empty();
        }
    }

}
