/*
 * Publishes progress of the Envio Sisobra batch job, whose job type name is built from the
 * tipoDocumento job parameter. notifyProgress fills a DTO from the step counters, a total taken
 * from job parameters and an optional error message, saves it through the snapshot service and
 * then pushes it on a per-execution topic. notifyNovoEnvio only pushes the new execution id on a
 * topic shared by every run of the same document type, without saving a snapshot.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.dto.EnvioSisobraProgressDTO;
import br.com.ralronex.tributos.notification.dto.NovoEnvioSisobraDTO;
import br.com.ralronex.tributos.service.EnvioSisobraProgressSnapshotService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class EnvioSisobraNotification extends NotificationHandler {

    private final EnvioSisobraProgressSnapshotService snapshotService;

    public EnvioSisobraNotification(Optional<NotificationWebSocketFeign> feign,
                                     ObjectMapper objectMapper,
                                     EnvioSisobraProgressSnapshotService snapshotService) {
        super(feign, objectMapper);
        this.snapshotService = snapshotService;
    }

    public void notifyProgress(StepExecution stepExecution, NotificationStatus status) {
        final Long executionId = stepExecution.getJobExecutionId();
        final String tipoDocumento = stepExecution.getJobParameters().getString("tipoDocumento");
        // Topic is tenant_ENVIO_SISOBRA_<tipoDocumento>_<executionId>; with tipoDocumento X and
        // execution 42 it ends in _ENVIO_SISOBRA_X_42, the same prefix the DTO uses as its
        // jobType.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                "ENVIO_SISOBRA_" + tipoDocumento,
                String.valueOf(executionId)
        );

        // The total comes only from the totalItems job parameter and becomes 0 when it is missing,
        // so the DTO carries a number rather than null.
        final Long totalItems = Optional.ofNullable(stepExecution.getJobParameters().getLong("totalItems")).orElse(0L);
        final String mensagemErro = resolveErrorMessage(stepExecution, status);

        final EnvioSisobraProgressDTO progresso = EnvioSisobraProgressDTO.builder()
                .executionId(executionId)
                .jobType("ENVIO_SISOBRA_" + tipoDocumento)
                .status(status)
                .readCount((long) stepExecution.getReadCount())
                .writeCount((long) stepExecution.getWriteCount())
                .totalItems(totalItems)
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(mensagemErro)
                .build();

        // Saving before notify means an exception from save prevents the push, and listeners
        // reacting to the push can read this snapshot.
        snapshotService.save(progresso);
        log.debug("Notificando progresso envio sisobra executionId={} writeCount={}/{}", executionId, progresso.getWriteCount(), totalItems);
        this.notify(topic, progresso);
    }

    /**
     * The topic ends in NOVO instead of an execution id, so it is the same for every run of a
     * given document type; the payload carries only the new job execution id, and no snapshot is
     * stored.
     */
    public void notifyNovoEnvio(StepExecution stepExecution) {
        final String tipoDocumento = stepExecution.getJobParameters().getString("tipoDocumento");
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                "ENVIO_SISOBRA_" + tipoDocumento,
                "NOVO"
        );
        this.notify(topic, new NovoEnvioSisobraDTO(stepExecution.getJobExecutionId()));
    }

    /**
     * Returns null unless status is ERROR; then uses the exit description when it is non-null and
     * not blank, otherwise a fixed fallback text.
     */
    private String resolveErrorMessage(StepExecution stepExecution, NotificationStatus status) {
        if (status != NotificationStatus.ERROR) {
            return null;
        }
        final String exitDescription = stepExecution.getExitStatus().getExitDescription();
        if (exitDescription != null && !exitDescription.isBlank()) {
            return exitDescription;
        }
        return "Erro no processamento do Envio Sisobra.";
    }
}
