/*
 * Reports the balance-implantation run to the notification service. beforeJob sends a STARTED
 * notice for the exercise year and keeps its id in the job execution context. afterJob reads that
 * id back so that the final COMPLETED or FAILED notice is tied to the same notification.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class LancamentoCreditoImplantacaoSaldoJobListener extends JobExecutionListenerSupport {

  private static final String EXERCICIO = "exercicio";
  private static final String ID_NOTIFICACAO = "idNotificacao";

  private final NotificacaoService notificacaoService;

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

    Optional<UUID> notificacaoId =
        notificacaoService.send(
            String.format("Foi iniciada a geração de dados de Lançamento de Crédito (Implantação de Saldo) - %d", exercicio),
            "SIM-AM - Lançamento de Crédito (Implantação de Saldo) iniciado",
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED);

    // Stored as a String, or null when send returned no id; afterJob depends on this key to link
    // its notice.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);

    // Read again because the listener keeps no state between the two callbacks; a missing
    // parameter throws here.
    Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

    // Turns the stored value back into an optional id through the notification service.
    Optional<UUID> notificacaoId =
        notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Os dados referentes ao Lançamento de Crédito (Implantação de Saldo) -> %d, " +
              "foram gerados com sucesso.", exercicio),
          "SIM-AM - Lançamento de Crédito (Implantação de Saldo) finalizado com sucesso",
          jobExecution,
          notificacaoId,
          NotificationStatus.COMPLETED);
    }

    // Only COMPLETED and FAILED send a notice; any other final status, such as STOPPED, leaves the
    // STARTED notice as the last one.
    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send("Não foi possível gerar os dados.",
          "Erro na geração de dados do SIM-AM - Lançamento de Crédito (Implantação de Saldo)",
          jobExecution,
          notificacaoId,
          NotificationStatus.FAILED);
    }
  }
}
