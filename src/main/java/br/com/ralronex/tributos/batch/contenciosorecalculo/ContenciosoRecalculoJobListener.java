/*
 * Sends progress notifications for a recalculation job of one contencioso, whose id comes from the
 * "idContencioso" job parameter. Before the job it sends a STARTED notification and keeps the
 * returned notification id as a string in the job execution context under "idNotificacao". After
 * the job it reads that id back and sends COMPLETED or FAILED linked to it, depending on the final
 * batch status. Any other final status, such as STOPPED, sends nothing.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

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

@Component
@Slf4j
@RequiredArgsConstructor
public class ContenciosoRecalculoJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;

    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // If the parameter is absent this is null, and String.format renders it as the text "null"
        // in the message.
        Long idContencioso = jobExecution.getJobParameters().getLong("idContencioso");

        Optional<UUID> notificacaoId = notificacaoService.send(String.format("Iniciado o recálculo para os débitos do contencioso %d.", idContencioso), null, jobExecution, Optional.empty(),  NotificationStatus.STARTED);

        // The UUID is stored as text so that afterJob can read it with getString; an empty
        // Optional becomes null, and afterJob treats that as "no notification".
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idContencioso = jobExecution.getJobParameters().getLong("idContencioso");
        // A notificação inicial pode não ter sido criada
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);

        // The two checks exclude each other, so at most one closing notification is sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Finalizado o recálculo dos débitos do contencioso %d.", idContencioso), null, jobExecution, notificacaoId,  NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Ocorreu um erro no recálculo do contencioso %d.", idContencioso), null, jobExecution, notificacaoId,  NotificationStatus.FAILED);
        }
    }
}
