/*
 * Sends platform notifications around the exclusion job: a STARTED one before it runs, and a final
 * one afterwards whose text and status come from the step's counts or the job's failure. The id
 * returned by the first notification is kept as a string in the job's execution context, so
 * afterJob can pass it back to update the same notification. Failures to notify are logged and
 * never thrown.
 */
package br.com.ralronex.tributos.batch.negativacao;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ExclusaoRegistroNegativacaoJobListener extends JobExecutionListenerSupport {

    private static final String ID_NOTIFICACAO = "idNotificacao";
    private static final String DATA_REFERENCIA = "dataReferencia";
    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        var dataReferencia = jobExecution.getJobParameters().getDate(DATA_REFERENCIA);
        String title = "Iniciando exclusão automática das negativações";
        String message = String.format("Iniciado exclusão automática das negativações. Data Referência: %s", dataReferencia);

        var notificacaoId = sendNotification(title, message, jobExecution, null, STARTED);

        // An empty string stands for no notification id, which afterJob turns back into null.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        var dataReferencia = jobExecution.getJobParameters().getDate(DATA_REFERENCIA);
        var notificacaoId = getNotificationId(jobExecution);

        // Only COMPLETED and FAILED trigger a final notification; other end states, such as
        // STOPPED, send none.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            onCompleted(jobExecution, dataReferencia, notificacaoId);
            return;
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            onFailed(jobExecution, dataReferencia, notificacaoId);
        }
    }

    private void onCompleted(JobExecution jobExecution, Date dataReferencia, UUID notificacaoId) {
        // Only the first step execution is read; this job has a single step.
        var stepExecution = jobExecution.getStepExecutions().iterator().next();
        // Written items count as successes and filtered items, those the processor returned null
        // for, count as errors. For example, 10 written and 2 filtered gives "Concluída
        // parcialmente" with COMPLETED. 0 written and 3 filtered gives "Erro na" with FAILED. No
        // filtered items keeps "Concluída".
        long comSucesso = stepExecution.getWriteCount();
        long comErro = stepExecution.getFilterCount();
        var notificationStatus = COMPLETED;
        var prefixo = "Concluída";
        if (comErro > 0) {
            if (comSucesso > 0) {
                prefixo = "Concluída parcialmente";
            } else {
                prefixo = "Erro na";
                notificationStatus = FAILED;
            }
        }
        var title = "%s exclusão automática das negativações".formatted(prefixo);
        var message = "%s exclusão automática das negativações. Data Referência: %s. Registros com sucesso: %d, com erro: %d."
                .formatted(prefixo, dataReferencia, comSucesso, comErro);
        sendNotification(title, message, jobExecution, notificacaoId, notificationStatus);
    }

    private void onFailed(JobExecution jobExecution, Date dataReferencia, UUID notificacaoId) {
        var title = "Erro na exclusão automática das negativações";
        var message = "Não foi possível realizar a exclusão automática das negativações. Data Referência: %s".formatted(dataReferencia);
        sendNotification(title, message, jobExecution, notificacaoId, FAILED);
    }

    private Optional<UUID> sendNotification(String title, String message, JobExecution jobExecution, UUID notificationId, NotificationStatus status) {
        // Exceptions are caught so a notification problem cannot change the job's outcome; the
        // caller then gets an empty id.
        try {
            return notificacaoService.send(title, message, jobExecution,
                    Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Erro ao enviar notificao da exclusão automatica das negativações, Data Referência: {} para status {}",
                    jobExecution.getJobParameters().getDate(DATA_REFERENCIA), status, e);
        }
        return Optional.empty();
    }

    private UUID getNotificationId(JobExecution jobExecution) {
        var id = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // A blank stored id means the start notification returned none, so the follow-up is sent
        // without one.
        return StringUtils.isBlank(id) ? null : UUID.fromString(id);
    }

}
