/*
 * Sends one notification through NotificacaoService when the job starts and another when it ends.
 * beforeJob stores the id of the start notification in the job's ExecutionContext. afterJob reads
 * that id back so the final message can be sent with it. Both messages name the period as
 * mes/exercicio.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacaoiss;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
public class LancamentoArrecadacaoIssJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
        Long mes = jobExecution.getJobParameters().getLong("mes");
        String notificacao = String.format("Iniciada a atualização do lançamento x arrecadação ISS por período referente a %d/%d", mes, exercicio);
        // send may return an empty Optional. Putting null into the ExecutionContext leaves no
        // entry, so afterJob's getString falls back to its null default.
        Optional<UUID> notificacaoId = notificacaoService.send(notificacao, null, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
        Long mes = jobExecution.getJobParameters().getLong("mes");
        // The notification id stored by beforeJob, when there is one; without it the final
        // notification is sent as a new one.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);
        String notificacao = "";
        NotificationStatus status;
        // Only the COMPLETED status produces the success text. FAILED, STOPPED or any other status
        // produces the error text with NotificationStatus.FAILED. For mes 3 and exercicio 2023,
        // either text ends with 3/2023.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao = String.format("Finalizada a atualização do lançamento x arrecadação ISS referente ao período %d/%d", mes, exercicio);
            status = NotificationStatus.COMPLETED;
        } else {
            notificacao = String.format("Ocorreu um erro na atualização do lançamento x arrecadação ISS referente ao período %d/%d", mes, exercicio);
            status = NotificationStatus.FAILED;
        }
        notificacaoService.send(notificacao, null, jobExecution, notificacaoId, status);
    }
}
