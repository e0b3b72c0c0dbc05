/*
 * Publishes progress of the CANCELAMENTO_BOLETO_EM_LOTE batch job, identified by both the
 * cancellation batch id from job parameters and the job execution id. notifyProgress reads the
 * step's counters, start time and a resolved total into a DTO, stores it through the snapshot
 * service and then pushes it with the inherited notify. The private helpers only supply the total
 * item count and, for ERROR status, an error message.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.dto.CancelamentoBoletoEmLoteProgressDTO;
import br.com.ralronex.tributos.service.CancelamentoBoletoEmLoteProgressSnapshotService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CancelamentoBoletoEmLoteNotification extends NotificationHandler {

    private final CancelamentoBoletoEmLoteProgressSnapshotService snapshotService;

    public CancelamentoBoletoEmLoteNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign,
                                                ObjectMapper objectMapper,
                                                CancelamentoBoletoEmLoteProgressSnapshotService snapshotService) {
        super(notificationWebSocketFeign, objectMapper);
        this.snapshotService = snapshotService;
    }

    public void notifyProgress(StepExecution stepExecution, NotificationStatus status) {
        // idCancelamento is read once and reused for both the topic and the DTO, so the payload
        // and its channel always name the same cancellation batch.
        final Long idCancelamento = stepExecution.getJobParameters().getLong("idCancelamento");
        // Topic layout is tenant_CANCELAMENTO_BOLETO_EM_LOTE_<idCancelamento>_<executionId>;
        // cancellation batch 7 run as execution 42 ends in _7_42, so different executions of the
        // same batch get separate topics.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                JobType.CANCELAMENTO_BOLETO_EM_LOTE.name(),
                String.valueOf(idCancelamento),
                stepExecution.getJobExecutionId().toString()
        );

        final CancelamentoBoletoEmLoteProgressDTO progressDTO = CancelamentoBoletoEmLoteProgressDTO.builder()
                .executionId(stepExecution.getJobExecutionId())
                .idCancelamento(idCancelamento)
                .jobType(JobType.CANCELAMENTO_BOLETO_EM_LOTE.getTipo())
                .status(status)
                .readCount((long) stepExecution.getReadCount())
                .writeCount((long) stepExecution.getWriteCount())
                .totalItems(resolveTotalItems(stepExecution))
                .stepStartedAt(Optional.ofNullable(stepExecution.getStartTime()).map(Date::getTime).orElse(null))
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(resolveErrorMessage(stepExecution, status))
                .build();

        // The snapshot is saved before notifying, so if save throws no push goes out, and any
        // listener reacting to the push can read this stored state.
        this.snapshotService.save(progressDTO);
        log.debug("Notificando progresso cancelamento de boleto em lote - executionId={} readCount={} totalItems={} topico={}",
                stepExecution.getJobExecutionId(), progressDTO.getReadCount(), progressDTO.getTotalItems(), topic);
        this.notify(topic, progressDTO);
    }

    /**
     * Uses a numeric totalItems from the step's execution context when present, including zero;
     * otherwise takes the totalItems job parameter and maps null or values up to 0 to null. E.g.
     * context Long 300 gives 300; an absent context entry and a parameter of -1 gives null.
     */
    private Long resolveTotalItems(final StepExecution stepExecution) {
        final Object value = stepExecution.getExecutionContext().get("totalItems");
        if (value instanceof final Number number) {
            return number.longValue();
        }
        final Long fromJobParam = stepExecution.getJobParameters().getLong("totalItems");
        return (fromJobParam == null || fromJobParam <= 0L) ? null : fromJobParam;
    }

    /**
     * Only ERROR gets a message: the step's exit description if it has non-whitespace text, else a
     * fixed fallback sentence about the batch cancellation.
     */
    private String resolveErrorMessage(final StepExecution stepExecution, final NotificationStatus status) {
        if (status != NotificationStatus.ERROR) {
            return null;
        }
        final String exitDescription = stepExecution.getExitStatus().getExitDescription();
        if (!exitDescription.isBlank()) {
            return exitDescription;
        }
        return "Erro no processamento do cancelamento de boletos em lote.";
    }
}
