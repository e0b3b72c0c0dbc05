/*
 * Job listener that reports the start and end of the bulk edit through NotificacaoService.
 * beforeJob sends a STARTED notice and stores its returned id in the job execution context.
 * afterJob reads that id back and sends a COMPLETED or FAILED notice that carries it.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Transactional
@Component
@RequiredArgsConstructor
public class EdicaoEmMassaJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;

    /**
     * Key shared by beforeJob and afterJob for the stored notification id.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Optional<UUID> notificacaoId = notificacaoService.send("Edição em massa iniciada.",
                "Foi iniciada a edição em massa dos cadastros.", jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // The id is stored as a String, or as null when send returned empty, and afterJob parses
        // it back.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // A missing or null entry becomes Optional.empty(), so the final notice is still sent,
        // just without the start id.
        Optional<UUID> notificacaoId = Optional.ofNullable((String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(UUID::fromString);
        // Only COMPLETED and FAILED send a notice; statuses such as STOPPED or ABANDONED end the
        // job with no final notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Edição em massa finalizada.",
                    "A edição em massa dos cadastros foi finalizada com sucesso.",
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Edição em massa falhou.",
                    "A edição em massa dos cadastros falhou.",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
