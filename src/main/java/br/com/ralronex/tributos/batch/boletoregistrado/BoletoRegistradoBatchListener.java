/*
 * Sends a STARTED notification before the boleto registration job runs. After it ends, it sends a
 * COMPLETED or FAILED one, linked to the first by its id. The id moves between the two callbacks
 * through the job execution context, kept as a String. The class is @Transactional, so each
 * callback's notification work runs in a transaction.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Transactional
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class BoletoRegistradoBatchListener extends JobExecutionListenerSupport {
  private final NotificacaoService notificacaoService;
  private static final String ID_NOTIFICACAO = "idNotificacao";

  @Override
  public void beforeJob(final JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    Long idCalculo = jobExecution.getJobParameters().getLong("idCalculo");
    var notificacaoId =
        notificacaoService.send(
            "Registro de boleto iniciada.",
            String.format("Foi iniciada o registro de boleto do cálculo %d.", idCalculo),
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED);

    // The id is stored as text rather than as a UUID. When send returns an empty Optional, null is
    // passed, and afterJob treats a missing entry as having no earlier notification.
    jobExecution
        .getExecutionContext()
        .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(final JobExecution jobExecution) {
    super.afterJob(jobExecution);

    var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(Object::toString).map(UUID::fromString).orElse(null);
    var idCalculo = jobExecution.getJobParameters().getLong("idCalculo");

    // Only COMPLETED and FAILED produce a notification. Any other final status, such as STOPPED,
    // leaves the STARTED notification without a follow-up.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          "Registro de boleto finalizado.",
          String.format("O registro de boleto do cálculo %d foi finalizada com sucesso.", idCalculo),
          jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.COMPLETED);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          "Registro de boleto falhou.",
          String.format("O registro de boleto do cálculo %d falhou.", idCalculo),
          jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.FAILED);
    }
  }
}
