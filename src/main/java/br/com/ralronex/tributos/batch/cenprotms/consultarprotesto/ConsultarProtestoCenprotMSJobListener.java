/*
 * Brackets each protest-lookup job with panel notifications. beforeJob sends a STARTED
 * notification and stores the returned id as a string in the job's execution context; afterJob
 * reads it back and sends a COMPLETED or FAILED notification tied to that id, carrying the end
 * date and, on success, the step's counts. Any other final status, such as STOPPED, sends nothing.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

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

@Component
@RequiredArgsConstructor
@Slf4j
public class ConsultarProtestoCenprotMSJobListener implements JobExecutionListener {

    /**
     * Execution-context key shared by beforeJob and afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution))
            return;

        String idsProtesto = jobExecution.getJobParameters().getString("idsProtesto");
        // Today's date in the JVM's default time zone, formatted as day/month/year with slashes.
        String dataInicio = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

        log.info("Iniciando job de consulta CENPROTMS - IDs: {}", idsProtesto);

        String title = "CENPROTMS - Iniciada Consulta de Protestos";
        String detail = String.format("Iniciado o processo de consulta de protestos no CENPROTMS - %s", dataInicio);
        Optional<UUID> notificacaoId = this.notificacaoService.send(title, detail, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // Stored as a String so the persisted execution context can hold it; when send returns
        // empty, put with a null value removes the key, so afterJob reads null.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution))
            return;

        String dataFim = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // beforeJob may not have stored an id string for this execution; then no id is passed on.
        String idNotificacaoStr = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null);
        // A stored string that is not a valid UUID makes fromString throw IllegalArgumentException
        // here.
        UUID notificacaoId = idNotificacaoStr == null ? null : UUID.fromString(idNotificacaoStr);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            this.enviarNotificacaoSucesso(jobExecution, notificacaoId, dataFim);
            return;
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            this.enviarNotificacaoErro(jobExecution, notificacaoId, dataFim);
        }
    }

    private void enviarNotificacaoSucesso(JobExecution jobExecution, UUID notificacaoId, String dataFim) {
        // Only the first step execution is read; the job has a single step, so this is the chunk
        // step.
        StepExecution stepExecution = jobExecution.getStepExecutions().iterator().next();
        String title = "CENPROTMS - Consulta de Protestos Concluída";
        // Processados is the write count and Erros the skip count; lookups that failed inside the
        // processor still return a DTO, so they are counted as written, not skipped.
        String detail = String.format("Finalizado com sucesso a consulta de protestos no CENPROTMS - %s. Lidos: %d, Processados: %d, Erros: %d",
            dataFim, stepExecution.getReadCount(), stepExecution.getWriteCount(), stepExecution.getSkipCount());

        this.notificacaoService.send(title, detail, jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);
        log.info("Job de consulta CENPROTMS concluído com sucesso - JobId: {}, Lidos: {}, Processados: {}, Erros: {}",
            jobExecution.getId(), stepExecution.getReadCount(), stepExecution.getWriteCount(), stepExecution.getSkipCount());
    }

    private void enviarNotificacaoErro(JobExecution jobExecution, UUID notificacaoId, String dataFim) {
        String title = "CENPROTMS - Erro na Consulta de Protestos";
        // Unlike the success message, this one carries no counts.
        String detail = String.format("Ocorreu um erro ao consultar protestos no CENPROTMS - %s", dataFim);

        this.notificacaoService.send(title, detail, jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
        log.error("Job de consulta CENPROTMS falhou - JobId: {}, Status: {}", jobExecution.getId(), jobExecution.getStatus());
    }
}
