/*
 * Sends start and end notifications for the period monitoring job. beforeJob sends STARTED with a
 * text naming mes/exercicio, plus dia when it is not 0, and stores the returned UUID as a string
 * in the execution context. afterJob reads that string back, picks COMPLETED or FAILED from the
 * batch status, and sends the final notification with the same id.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.acompanhamentoperiodo;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class AcompanhamentoPeriodoJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;
    /**
     * Context key written by beforeJob and read by afterJob.
     */
    private final static String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
        Long mes = jobExecution.getJobParameters().getLong("mes");
        Long dia = jobExecution.getJobParameters().getLong("dia");

        // For example, mes 3 with dia 15 ends the text with " e dia 15.". With dia 0, nothing is
        // appended.
        String notificacao = String.format("Iniciada a atualização do acompanhamento por período referente a %d/%d", mes, exercicio);
        // Day 0 means the whole month
        if (!Objects.equals(dia, 0L)) {
            notificacao = notificacao + String.format(" e dia %d.", dia);
        }

        // The text goes as the title with a null message. The empty Optional is used because no
        // notification exists yet.
        Optional<UUID> notificacaoId = this.notificacaoService.send(notificacao, null, jobExecution, Optional.empty(), STARTED);

        ExecutionContext executionContext = jobExecution.getExecutionContext();
        // Stored as a string so afterJob can read it with getString. When send returns empty,
        // afterJob ends up with an empty Optional.
        executionContext.put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
        Long mes = jobExecution.getJobParameters().getLong("mes");
        Long dia = jobExecution.getJobParameters().getLong("dia");

        // The null default turns a missing key into an empty Optional instead of an error.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);

        String notificacao = "";
        NotificationStatus status;
        // Any status other than COMPLETED reports FAILED.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao = String.format("Finalizada a atualização do acompanhamento por período referente ao período %d/%d", mes, exercicio);
            status = COMPLETED;
        } else {
            notificacao = String.format("Ocorreu um erro na atualização do acompanhamento por período referente ao período %d/%d", mes, exercicio);
            status = FAILED;
        }
        if (!Objects.equals(dia, 0L)) {
            notificacao = notificacao + String.format(" e dia %d.", dia);
        }

        this.notificacaoService.send(notificacao, null, jobExecution, notificacaoId, status);
    }
}
