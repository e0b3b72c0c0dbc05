/*
 * Sends a notification when the rules-validation job starts and another when it ends. The two are
 * linked through an id kept in the job's execution context. beforeJob stores the id returned by
 * the first send, and afterJob reads it back so the final COMPLETED or FAILED notice can refer to
 * the same notification.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao;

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
public class ValidaRegrasImportacaoSimAMJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Optional<UUID> notificacaoId = notificacaoService.send("SIM-AM - Validação de Regras de Importação iniciada",
            "Foi iniciada a validação das regras de importação do SIM-AM", jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // Stored as text, or null when send returns empty. afterJob parses it back with
        // UUID.fromString, so the key name and format must match in both methods.
        jobExecution.getExecutionContext().put("idNotificacao", notificacaoId.map(UUID::toString).orElse(null));
    }
    
    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        // The id set by beforeJob, when there is one; without it the final notification goes out
        // as a new one.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString("idNotificacao", null)).map(UUID::fromString);
        // Only COMPLETED and FAILED send a final notice. Other end states, such as STOPPED, leave
        // the started notification without a closing message.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send("SIM-AM - Validação de Regras de Importação finalizada com sucesso",
                    "A validação das regras de importação do SIM-AM foi finalizada com sucesso", jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("SIM-AM - Validação de Regras de Importação finalizada com falha",
                    "A validação das regras de importação do SIM-AM foi finalizada com falha", jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
