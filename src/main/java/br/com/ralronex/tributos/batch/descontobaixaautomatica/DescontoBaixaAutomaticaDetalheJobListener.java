/*
 * Sends panel notifications around the discount-granting job for a lote: one when it starts and
 * one when it ends, reporting success or failure. beforeJob sends the start notice and stores the
 * returned notification ID in the job's execution context. afterJob reads that ID back, so the
 * final notice goes to the same notification. Both messages name the run by its lote and exercicio
 * job parameters.
 */
package br.com.ralronex.tributos.batch.descontobaixaautomatica;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class DescontoBaixaAutomaticaDetalheJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;
    /**
     * Execution-context key that beforeJob writes the notification ID under and notificar reads it
     * from, so both sides must use the same value.
     */
    private final String notificationKey = "notificacaoDescontoBaixaAutomaticaDetalheId";

    /**
     * One message template per status, each with a single %s that notificar fills with the
     * lote/exercicio identifier.
     */
    private static final Map<NotificationStatus, String> notificationMessage = Map.of(
            NotificationStatus.STARTED, "Iniciando rotina de concessão de desconto do lote %s ",
            NotificationStatus.COMPLETED, "Finalizado rotina de concessão de desconto do lote %s",
            NotificationStatus.FAILED, "Erro na rotina de concessão de desconto do lote %s"
    );

    private String buildIdentificador(JobExecution jobExecution){
        Long lote = jobExecution.getJobParameters().getLong("lote");
        Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
        // Joins the two parameters with a slash, so lote 7 and exercicio 5 give "7/5".
        return String.format("%s/%s", lote, exercicio);
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        String identificador = buildIdentificador(jobExecution);
        Optional<UUID> notificacaoId = notificaInicio(identificador, jobExecution);

        // Stored only when the service returned an ID; otherwise the later lookup in notificar
        // stays empty.
        notificacaoId.ifPresent(id -> jobExecution.getExecutionContext().put(notificationKey, id));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        String identificador = buildIdentificador(jobExecution);

        // Any status other than COMPLETED, such as FAILED or STOPPED, is reported with the failure
        // message.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificaFinalSuccess(identificador, jobExecution);
        } else {
            notificaFinalFailed(identificador, jobExecution);
        }

    }

    private Optional<UUID> notificaInicio(final String identificador, final JobExecution jobExecution) {
        return notificar(identificador, jobExecution, NotificationStatus.STARTED);
    }

    private void notificaFinalSuccess(final String identificador, final JobExecution jobExecution) {
        notificar(identificador, jobExecution, NotificationStatus.COMPLETED);
    }

    private void notificaFinalFailed(final String identificador, final JobExecution jobExecution) {
        notificar(identificador, jobExecution, NotificationStatus.FAILED);
    }

    private Optional<UUID> notificar(final String identificador, final JobExecution jobExecution, final NotificationStatus status) {
        String message = String.format(notificationMessage.get(status), identificador);
        // Empty until beforeJob has stored an ID, so the start notice is sent without one. The
        // stored value is read through its string form, so either a UUID or its text parses.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(notificationKey)).map(id -> UUID.fromString(String.valueOf(id)));
        return notificacaoService.send("Concessão Desconto Baixa Automatica", message, jobExecution, notificacaoId, status);
    }
}
