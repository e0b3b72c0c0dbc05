/*
 * Turns a Spring Batch StepExecution of the ATUALIZA_ITENS_PARCELAS_CDA job into a progress
 * snapshot and pushes it to listeners. notifyProgress fills a DTO from the step's read/write
 * counters, start time and a resolved total, saves it through the snapshot service and then hands
 * it to the inherited notify on a per-execution topic. The private helpers only feed DTO fields:
 * one picks the total item count, the other an error text used only for ERROR status.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.dto.AtualizaItensParcelasCdaProgressDTO;
import br.com.ralronex.tributos.service.AtualizaItensParcelasCdaProgressSnapshotService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class AtualizaItensParcelasCdaNotification extends NotificationHandler {

    private final AtualizaItensParcelasCdaProgressSnapshotService snapshotService;

    public AtualizaItensParcelasCdaNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign,
                                                ObjectMapper objectMapper,
                                                AtualizaItensParcelasCdaProgressSnapshotService snapshotService) {
        super(notificationWebSocketFeign, objectMapper);
        this.snapshotService = snapshotService;
    }

    public void notifyProgress(StepExecution stepExecution, NotificationStatus status) {
        // The topic joins the current tenant id, the job type's enum name and the job execution id
        // with underscores, so execution 42 publishes on a topic ending in
        // _ATUALIZA_ITENS_PARCELAS_CDA_42 and each run has its own channel.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                JobType.ATUALIZA_ITENS_PARCELAS_CDA.name(),
                stepExecution.getJobExecutionId().toString()
        );

        final AtualizaItensParcelasCdaProgressDTO progressDTO = AtualizaItensParcelasCdaProgressDTO.builder()
                .executionId(stepExecution.getJobExecutionId())
                .jobType(JobType.ATUALIZA_ITENS_PARCELAS_CDA.getTipo())
                .status(status)
                .readCount((long) stepExecution.getReadCount())
                .writeCount((long) stepExecution.getWriteCount())
                .totalItems(resolveTotalItens(stepExecution))
                .stepStartedAt(Optional.of(stepExecution.getStartTime()).map(Date::getTime).orElse(null))
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(resolveErrorMessage(stepExecution, status))
                .build();

        // Saving comes before the push, so an exception from save stops the notification, and a
        // listener reacting to the push finds this state already stored.
        this.snapshotService.save(progressDTO);
        log.debug("Notificando progresso atualização itens/parcelas CDA - executionId={} readCount={} totalItens={} topico={}",
                stepExecution.getJobExecutionId(), progressDTO.getReadCount(), progressDTO.getTotalItems(), topic);
        this.notify(topic, progressDTO);
    }

    /**
     * Prefers a numeric totalItems in the step's execution context, kept even when it is zero;
     * otherwise it falls back to the totalItems job parameter, where a missing or non-positive
     * value becomes null. E.g. a context Integer 1500 gives 1500; no context value and a parameter
     * of 0 gives null.
     */
    private Long resolveTotalItens(final StepExecution stepExecution) {
        final Object value = stepExecution.getExecutionContext().get("totalItems");
        if (value instanceof final Number number) {
            return number.longValue();
        }
        final Long fromJobParam = stepExecution.getJobParameters().getLong("totalItems");
        return (fromJobParam == null || fromJobParam <= 0L) ? null : fromJobParam;
    }

    /**
     * Non-ERROR statuses carry no message; for ERROR the step's exit description is used when it
     * has non-whitespace text, otherwise a fixed fallback text.
     */
    private String resolveErrorMessage(final StepExecution stepExecution, final NotificationStatus status) {
        if (status != NotificationStatus.ERROR) {
            return null;
        }
        final String exitDescription = stepExecution.getExitStatus().getExitDescription();
        if (!exitDescription.isBlank()) {
            return exitDescription;
        }
        return "Erro no processamento da atualização de itens/parcelas CDA.";
    }
}
