/*
 * Reports the period-based credit run to the notification service, keyed on a date range.
 * beforeJob sends a STARTED notice naming the period and saves its id in the job execution
 * context. afterJob retrieves that id and sends the final notice against the same notification.
 * Both callbacks need the dataInicial and dataFinal parameters.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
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
public class LancamentoCreditoJobListener extends JobExecutionListenerSupport {

  private static final String DATA_INICIAL = "dataInicial";
  private static final String DATA_FINAL = "dataFinal";
  private static final String ID_NOTIFICACAO = "idNotificacao";

  private final NotificacaoService notificacaoService;

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    // Both dates are required, so requireNonNull throws before any notice is sent if either is
    // absent. LocalDate.toString then prints them as year-month-day in the message.
    LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters()
        .getDate(DATA_INICIAL)));

    LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters()
        .getDate(DATA_FINAL)));

    Optional<UUID> notificacaoId =
        notificacaoService.send(
            String.format("Foi iniciada a geração de dados de Lançamento de Crédito - %s -> %s",
                dataInicial.toString(),
                dataFinal.toString()),
            "SIM-AM - Lançamento de Crédito iniciado",
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED);

    // Stored as a String, or null when send returned no id; afterJob reads this key back to link
    // its notice.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);

    // The parameters are read again here because no field keeps them between the two callbacks.
    LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters()
        .getDate(DATA_INICIAL)));

    LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters()
        .getDate(DATA_FINAL)));

    Optional<UUID> notificacaoId =
        notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

    // Success and failure each send their own notice; a job ending in any other status, such as
    // STOPPED, sends nothing.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Os dados referentes ao Lançamento de Crédito no período %s -> %s foram gerados com sucesso.",
              dataInicial.toString(), dataFinal.toString()),
          "SIM-AM - Lançamento de Crédito finalizado com sucesso",
          jobExecution,
          notificacaoId,
          NotificationStatus.COMPLETED);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send("Não foi possível gerar os dados.",
          "Erro na geração de dados do SIM-AM - Lançamento de Crédito",
          jobExecution,
          notificacaoId,
          NotificationStatus.FAILED);
    }
  }
}
