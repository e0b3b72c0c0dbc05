/*
 * Brackets each remittance job run with panel notifications. Before the job starts, it sends a
 * STARTED notification and keeps the returned notification id in the job execution context. After
 * the job ends, it reads that id back and sends a COMPLETED or FAILED notification tied to it, so
 * the same notification is updated. A run that ends with any other status, such as STOPPED, sends
 * nothing at the end.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.remessa;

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
@Component
@RequiredArgsConstructor
public class RemessaArquivoDebitoAutomaticoJobListener extends JobExecutionListenerSupport {
    private final NotificacaoService notificacaoService;
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        final Long idRemessa = jobExecution.getJobParameters().getLong("idRemessa");

        final Optional<UUID> notificacaoId = notificacaoService.send(
                String.format("Iniciada geração da remessa de Débitos Automáticos %d.", idRemessa),
                null, jobExecution, Optional.empty(), NotificationStatus.STARTED
        );

        // The id is stored as a String rather than a UUID so the persisted execution context holds
        // a plain value. When send returns empty, null is stored here and afterJob later works
        // with an empty Optional.
        jobExecution.getExecutionContext().put(
                ID_NOTIFICACAO,
                notificacaoId.map(UUID::toString).orElse(null)
        );
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        final Long idRemessa = jobExecution.getJobParameters().getLong("idRemessa");
        // This reverses the storage done in beforeJob. If the key is missing or null, the result
        // is an empty Optional, and the end notification is then sent without a parent
        // notification id.
        final Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(Object::toString)
                .map(UUID::fromString);
        // These two checks are independent ifs, but a status cannot be both COMPLETED and FAILED,
        // so at most one message is sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format("Finalizada geração da remessa de Débitos Automáticos %d.", idRemessa),
                    null, jobExecution, notificacaoId, NotificationStatus.COMPLETED
            );
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format("Ocorreu um erro na geração da remessa de Débitos Automáticos %d.", idRemessa),
                    null, jobExecution, notificacaoId, NotificationStatus.FAILED
            );
        }
    }


}
