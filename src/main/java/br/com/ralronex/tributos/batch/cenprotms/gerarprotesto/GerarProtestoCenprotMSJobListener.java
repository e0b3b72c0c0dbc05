/*
 * Notifies the start and end of the protest-sending job, linking the two calls through a
 * notification id kept in the job's execution context. beforeJob logs the "idsProtesto" parameter,
 * sends a STARTED notification and stores the returned id. afterJob reads that id back and,
 * depending on the final batch status, sends either a COMPLETED notification with the step's read,
 * write and skip counts or a FAILED one. Both final sends pass the stored id to send.
 */
package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.StepExecution;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class GerarProtestoCenprotMSJobListener implements JobExecutionListener {

    /**
     * Key shared by beforeJob and afterJob. If it were renamed in only one of them, afterJob would
     * read null and send its final notification with an empty id.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(@Nullable JobExecution jobExecution) {
        // With no execution there is nowhere to store the id, so nothing is logged or sent.
        if (Objects.isNull(jobExecution)) return;

        final String idsProtesto = jobExecution.getJobParameters().getString("idsProtesto");
        // Day/month/year only, with no time of day.
        final String dataInicio = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

        log.info("Iniciando job de envio CENPROTMS - IDs: {}", idsProtesto);

        String title = "CENPROTMS - Iniciado Envio de Protestos";
        String detail = String.format("Iniciado o processo de envio de protestos para o CENPROTMS - %s", dataInicio);

        // No notification exists yet, so an empty id is passed with STARTED status.
        var idNotificacao = notificacaoService.send(title, detail, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // Stored so that afterJob can update this same notification. It is null when send returned
        // no id.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, idNotificacao.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution)) return;

        final String dataFim = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Reads the id that beforeJob stored for this execution.
        final String idNotificacaoStr = (String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO);
        // The stored string was produced by UUID::toString, so it parses back. A null value stays
        // null here.
        final UUID notificacaoId = idNotificacaoStr == null ? null : UUID.fromString(idNotificacaoStr);

        // Only COMPLETED and FAILED send a final notification. Any other status leaves the start
        // notification unchanged.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // Uses the counts of the finished step. Only this branch reads step executions.
            enviarNotificacaoSucesso(jobExecution, notificacaoId, dataFim);
        } else if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            enviarNotificacaoErro(jobExecution, notificacaoId, dataFim);
        }
    }

    private void enviarNotificacaoSucesso(JobExecution jobExecution, UUID notificacaoId, String dataFim) {
        // The job has a single step, so the first step execution holds all the counts. Items that
        // the processor turned into failed results are still written. They count under "Enviados",
        // and "Erros" reflects skips only.
        final StepExecution stepExecution = jobExecution.getStepExecutions().iterator().next();

        // For example, 25 protests read and all written with no skips gives "Lidos: 25, Enviados:
        // 25, Erros: 0".
        String title = "CENPROTMS - Envio de Protestos Concluído";
        String detail = String.format(
                "Finalizado com sucesso o envio de protestos para o CENPROTMS - %s. Lidos: %d, Enviados: %d, Erros: %d",
                dataFim,
                stepExecution.getReadCount(),
                stepExecution.getWriteCount(),
                stepExecution.getSkipCount()
        );

        // Optional.ofNullable turns a missing id into an empty Optional rather than failing.
        notificacaoService.send(title, detail, jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);
        log.info("Job de envio CENPROTMS concluído com sucesso - JobId: {}, Lidos: {}, Enviados: {}, Erros: {}",
                jobExecution.getId(),
                stepExecution.getReadCount(),
                stepExecution.getWriteCount(),
                stepExecution.getSkipCount());
    }

    private void enviarNotificacaoErro(JobExecution jobExecution, UUID notificacaoId, String dataFim) {
        // The failure message carries only the date. The job id and status go to the log, not to
        // the notification.
        String title = "CENPROTMS - Erro no Envio de Protestos";
        String detail = String.format("Ocorreu um erro ao enviar protestos para o CENPROTMS - %s", dataFim);

        notificacaoService.send(title, detail, jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
        log.error("Job de envio CENPROTMS falhou - JobId: {}, Status: {}",
                jobExecution.getId(),
                jobExecution.getStatus());
    }

}
