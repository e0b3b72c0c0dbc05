/*
 * Reports per-step progress of the SIMAM_MOVIMENTACAO_MENSAL batch job. notifyProgress skips runs
 * without a dataInicial parameter, derives the competence date from it to decide how many steps
 * the run has, then builds a DTO with the current step, completed-step count, counters, total
 * items and optional error text. The DTO is saved through SimamProgressSnapshotService before it
 * is pushed on a topic keyed by tenant, entity and execution. The private helpers convert the
 * date, count finished steps, parse the total and pick the error message.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.dto.MovimentacaoMensalProgressDTO;
import br.com.ralronex.tributos.service.SimamBatchService;
import br.com.ralronex.tributos.service.SimamProgressSnapshotService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class MovimentacaoMensalNotification extends NotificationHandler {

    private final SimamProgressSnapshotService simamProgressSnapshotService;

    public MovimentacaoMensalNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign,
                                          ObjectMapper objectMapper,
                                          SimamProgressSnapshotService simamProgressSnapshotService) {
        super(notificationWebSocketFeign, objectMapper);
        this.simamProgressSnapshotService = simamProgressSnapshotService;
    }

    /**
     * stepNumero is supplied by the caller and only reported as is; a run without a dataInicial
     * job parameter returns here with no snapshot saved and no push sent.
     */
    public void notifyProgress(StepExecution stepExecution, int stepNumero, NotificationStatus status) {
        if (stepExecution.getJobParameters().getDate("dataInicial") == null) {
            return;
        }

        LocalDate competencia = this.extractCompetencia(stepExecution);
        // January runs include the implantação steps on top of the monthly ones; with, say, 5
        // monthly and 3 implantação steps, a January run reports 8 total steps and any other month
        // 5.
        int totalSteps = Month.JANUARY == competencia.getMonth()
                ? SimamBatchService.STEPS_MENSAL.size() + SimamBatchService.STEPS_IMPLANTACAO.size()
                : SimamBatchService.STEPS_MENSAL.size();
        // Topic is tenant_SIMAM_MOVIMENTACAO_MENSAL_<entidade>_<executionId>; the entidade job
        // parameter is mandatory, as requireNonNull throws NullPointerException when it is
        // missing. Entity 5 and execution 42 end in _5_42.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                JobType.SIMAM_MOVIMENTACAO_MENSAL.toString(),
                Objects.requireNonNull(stepExecution.getJobParameters().getLong("entidade")).toString(),
                stepExecution.getJobExecutionId().toString()
        );

        // Monta o progresso a partir do StepExecution atual.
        final MovimentacaoMensalProgressDTO progressDTO = MovimentacaoMensalProgressDTO.builder()
                .executionId(stepExecution.getJobExecutionId())
                .jobType(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .status(status)
                .stepAtual(stepExecution.getStepName())
                .stepStatus(stepExecution.getStatus().name())
                .stepNumero(stepNumero)
                .completedSteps(this.resolveCompletedSteps(stepExecution))
                .totalSteps(totalSteps)
                .readCount((long) stepExecution.getReadCount())
                .writeCount((long) stepExecution.getWriteCount())
                .totalItems(this.resolveTotalItems(stepExecution))
                .stepStartedAt(Optional.of(stepExecution.getStartTime()).map(Date::getTime).orElse(null))
                .updatedAt(System.currentTimeMillis())
                .mensagemErro(this.resolveErrorMessage(stepExecution, status))
                .build();

        // Atualiza o snapshot antes de publicar a notificação.
        this.simamProgressSnapshotService.save(progressDTO);

        log.debug("Notificando progresso step {}/{} ({}) no topico {}", stepNumero, totalSteps, stepExecution.getStepName(), topic);
        // Called after the snapshot save, so a failing save means no push for this step.
        this.notify(topic, progressDTO);
    }

    /**
     * Converts the dataInicial job parameter to a LocalDate in the JVM's default time zone, so
     * which day, and thus which month, comes out depends on the server's zone setting.
     */
    private LocalDate extractCompetencia(StepExecution stepExecution) {
        Date date = Objects.requireNonNull(stepExecution.getJobParameters().getDate("dataInicial"));
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Only ERROR builds a message: the exit description when it has non-whitespace text, otherwise
     * a text naming the failing step.
     */
    private String resolveErrorMessage(StepExecution stepExecution, NotificationStatus status) {
        if (status != NotificationStatus.ERROR) {
            return null;
        }

        final String exitDescription = stepExecution.getExitStatus().getExitDescription();
        if (!exitDescription.isBlank()) {
            return exitDescription;
        }

        return String.format("Etapa %s com erro no processamento.", stepExecution.getStepName());
    }

    /**
     * Reads only the current step's execution context, with no job parameter fallback; an absent
     * or unparsable entry or a negative number gives null, while 0 is kept. E.g. a String "250"
     * gives 250 and -1 gives null.
     */
    private Long resolveTotalItems(StepExecution stepExecution) {
        // Lê o total do contexto do step atual.
        Long value = this.parseLong(stepExecution.getExecutionContext().get("totalItems"));
        return value == null || value < 0 ? null : value;
    }

    /**
     * Counts every step execution of the surrounding job execution whose status is COMPLETED, not
     * only the current step; e.g. two completed steps and one running give 2.
     */
    private Integer resolveCompletedSteps(StepExecution stepExecution) {
        return (int) stepExecution.getJobExecution().getStepExecutions().stream()
                .filter(step -> BatchStatus.COMPLETED == step.getStatus())
                .count();
    }

    /**
     * Normalises a context value to Long: null stays null, any Number is truncated with longValue,
     * anything else is parsed from its toString. E.g. Integer 7 gives 7, "12" gives 12, "1.5"
     * fails parsing and gives null.
     */
    private Long parseLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number number) {
            return number.longValue();
        }
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }


}
