/*
 * Publishes progress of the ESTORNO_PARCELAMENTO_EM_LOTE batch job, keyed by the idGeracao job
 * parameter and the job execution id. notifyProgress gathers the step's counters, start time,
 * resolved total and optional error text into a DTO, persists it through the snapshot service and
 * then pushes it with the inherited notify. The two private helpers exist only to fill the total
 * and error fields.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.dto.EstornoParcelamentoEmLoteProgressDTO;
import br.com.ralronex.tributos.service.EstornoParcelamentoEmLoteProgressSnapshotService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class EstornoParcelamentoEmLoteNotification extends NotificationHandler {

    private final EstornoParcelamentoEmLoteProgressSnapshotService snapshotService;

    public EstornoParcelamentoEmLoteNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign,
                                                 ObjectMapper objectMapper,
                                                 EstornoParcelamentoEmLoteProgressSnapshotService snapshotService) {
        super(notificationWebSocketFeign, objectMapper);
        this.snapshotService = snapshotService;
    }

    public void notifyProgress(StepExecution stepExecution, NotificationStatus status) {
        // idGeracao is read once and used in both topic and DTO, so the published payload and its
        // channel refer to the same generation.
        final Long idGeracao = stepExecution.getJobParameters().getLong("idGeracao");
        // Topic layout is tenant_ESTORNO_PARCELAMENTO_EM_LOTE_<idGeracao>_<executionId>;
        // generation 15 run as execution 42 ends in _15_42, giving each execution of a generation
        // its own topic.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                JobType.ESTORNO_PARCELAMENTO_EM_LOTE.name(),
                String.valueOf(idGeracao),
                stepExecution.getJobExecutionId().toString()
        );

        final EstornoParcelamentoEmLoteProgressDTO progressDTO = EstornoParcelamentoEmLoteProgressDTO.builder()
                .executionId(stepExecution.getJobExecutionId())
                .idGeracao(idGeracao)
                .jobType(JobType.ESTORNO_PARCELAMENTO_EM_LOTE.getTipo())
                .status(status)
                .readCount((long) stepExecution.getReadCount())
                .writeCount((long) stepExecution.getWriteCount())
                .totalItems(resolveTotalItems(stepExecution))
                .stepStartedAt(Optional.ofNullable(stepExecution.getStartTime()).map(Date::getTime).orElse(null))
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(resolveErrorMessage(stepExecution, status))
                .build();

        // Persisting first means a failure in save skips the push, and a listener that reacts to
        // the push can already read this stored state.
        this.snapshotService.save(progressDTO);
        log.debug("Notificando progresso estorno em lote - executionId={} readCount={} totalItems={} topico={}",
                stepExecution.getJobExecutionId(), progressDTO.getReadCount(), progressDTO.getTotalItems(), topic);
        this.notify(topic, progressDTO);
    }

    /**
     * Takes a numeric totalItems from the step execution context when present, even zero; failing
     * that, the totalItems job parameter, with null or non-positive values turned into null. E.g.
     * context Integer 80 gives 80; no context entry and parameter 0 gives null.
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
     * Non-ERROR statuses yield null; for ERROR the exit description is returned when it has
     * non-whitespace text, otherwise a fixed fallback text about the reversal batch.
     */
    private String resolveErrorMessage(final StepExecution stepExecution, final NotificationStatus status) {
        if (status != NotificationStatus.ERROR) {
            return null;
        }
        final String exitDescription = stepExecution.getExitStatus().getExitDescription();
        if (!exitDescription.isBlank()) {
            return exitDescription;
        }
        return "Erro no processamento do estorno de parcelamento em lote.";
    }
}
