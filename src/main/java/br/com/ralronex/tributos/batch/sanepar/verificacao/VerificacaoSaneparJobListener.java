/*
 * Sends panel notifications when the verification job for an idBaixa starts and ends. beforeJob
 * sends STARTED and stores any returned notification id in the job execution context. notificar
 * reads that id back so the COMPLETED or FAILED notice reuses it. Every final status except
 * COMPLETED is reported as FAILED.
 */
package br.com.ralronex.tributos.batch.sanepar.verificacao;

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

@Slf4j
@Component
@AllArgsConstructor
public class VerificacaoSaneparJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;
    /**
     * beforeJob stores under this key and notificar reads from it, so the two must stay the same
     * string.
     */
    private final String notificationKey = "notificacaoId";

    /**
     * Each template takes idBaixa through its single %s. A status not listed here would give
     * String.format a null format and throw a NullPointerException.
     */
    private static final Map<NotificationStatus, String> notificationMessage = Map.of(
            NotificationStatus.STARTED, "Iniciando verificação do lote da sanepar %s ",
            NotificationStatus.COMPLETED, "Finalizado verificação do lote da sanepar %s",
            NotificationStatus.FAILED, "Erro na verificação do lote da sanepar %s"
    );

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long idBaixa = jobExecution.getJobParameters().getLong("idBaixa");
        Optional<UUID> notificacaoId = notificaInicio(idBaixa, jobExecution);
        // When send returns no id, nothing is stored and the end notification is sent without one.
        notificacaoId.ifPresent(id -> jobExecution.getExecutionContext().put(notificationKey, id));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idBaixa = jobExecution.getJobParameters().getLong("idBaixa");

        // STOPPED, FAILED and every other non-COMPLETED status fall into the failure notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificaFinalSuccess(idBaixa, jobExecution);
        } else {
            notificaFinalFailed(idBaixa, jobExecution);
        }
    }

    private Optional<UUID> notificaInicio(Long idBaixa, JobExecution jobExecution) {
        return notificar(idBaixa, jobExecution, NotificationStatus.STARTED);
    }

    private void notificaFinalSuccess(Long idBaixa, JobExecution jobExecution) {
        notificar(idBaixa, jobExecution, NotificationStatus.COMPLETED);
    }

    private void notificaFinalFailed(Long idBaixa, JobExecution jobExecution) {
        notificar(idBaixa, jobExecution, NotificationStatus.FAILED);
    }

    /**
     * For idBaixa 42 with FAILED, the message is "Erro na verificação do lote da sanepar 42". Only
     * notificaInicio uses the returned id.
     */
    private Optional<UUID> notificar(Long idBaixa, JobExecution jobExecution, NotificationStatus status) {
        String message = String.format(notificationMessage.get(status), idBaixa);

        // The value is parsed from its string form, so a stored UUID or UUID text both work. The
        // result is empty when nothing has been stored yet.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(notificationKey))
                .map(id -> UUID.fromString(String.valueOf(id)));

        return notificacaoService.send("Verificacao do lote sanepar",
                message,
                jobExecution,
                notificacaoId,
                status);
    }
}
