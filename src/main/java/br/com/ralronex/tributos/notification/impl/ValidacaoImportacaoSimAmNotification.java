/*
 * Sends the progress of the SIMAM rule-validation job, step by step, to a notification topic.
 * notify reads the dataInicial, entidade and exercicio job parameters and builds a topic key from
 * the current tenant, the job type, the entity, the month of dataInicial and the exercise. It
 * turns the item count into a percentage of a fixed step total and passes a StepStatusDTO to the
 * inherited notify(topic, dto). generateMessage picks the text from the step name and the status.
 */
package br.com.ralronex.tributos.notification.impl;

import static br.com.ralronex.tributos.enums.NotificationStatus.ERROR;
import static java.lang.String.format;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.NotifyStepProgress;
import br.com.ralronex.tributos.notification.dto.StepStatusDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ValidacaoImportacaoSimAmNotification extends NotificationHandler implements NotifyStepProgress {

    /**
     * Denominator of the progress percentage: itemInprogress 14 gives 100, and higher values go
     * past 100.
     */
    private static final int TOTAL_DE_STEPS = 14;

    public ValidacaoImportacaoSimAmNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign, ObjectMapper objectMapper) {
        super(notificationWebSocketFeign, objectMapper);
    }

    @Override
    public void notify(StepExecution stepExecution, int itemInprogress, NotificationStatus status) {
        // requireNonNull makes a missing dataInicial fail with NullPointerException before
        // anything is sent. The date is resolved in the JVM default zone, so near midnight the
        // month can differ from the one in another zone.
        Date competenciaDate = Objects.requireNonNull(stepExecution.getJobParameters().getDate("dataInicial"));
        LocalDate competenciaLocalDate = competenciaDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        int competencia = competenciaLocalDate.getMonthValue();
        // Parts are joined with underscores in this fixed order, and any listener must build the
        // same string. For example, entity 12, month 3 and exercise 7 end the key with _12_3_7,
        // since the month has no zero padding. A missing entidade or exercicio throws
        // NullPointerException.
        String topic = String.join("_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                JobType.VALIDA_REGRAS_IMPORTACAO_SIMAM.toString(),
                Objects.requireNonNull(stepExecution.getJobParameters().getLong("entidade")).toString(),
                String.valueOf(competencia),
                Objects.requireNonNull(stepExecution.getJobParameters().getLong("exercicio")).toString());
        String mensagem = generateMessage(stepExecution, status);
        // Floating division avoids integer truncation to zero, so 5 of 14 gives 35.71, which the
        // int cast below cuts to 35.
        double progresso = (itemInprogress / (double) TOTAL_DE_STEPS) * 100.00;
        StepStatusDTO stepStatus = StepStatusDTO.builder()
                .status(status)
                .progresso((int) progresso)
                .message(mensagem)
                .build();
        log.debug("Notificando progresso {} no topico {}", status, topic);
        notify(topic, stepStatus);
    }

    private static String generateMessage(StepExecution stepExecution, NotificationStatus status) {
        String mensagem = format("Etapa %s finalizada.", stepExecution.getStepName());
        // Only ERROR switches to the error text; every other status keeps the finished text.
        if (status.equals(ERROR)) mensagem = format("Etapa %s com erro no processamento.", stepExecution.getStepName());
        return mensagem;
    }
}
