/*
 * Sends start and end notifications for the credit deduction job through NotificacaoService.
 * beforeJob reads the dataInicial and dataFinal parameters, sends a STARTED notification and
 * stores its id as a string in the job execution context. afterJob reads that value back and sends
 * a COMPLETED or FAILED notification tied to it, depending on the final batch status.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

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

@RequiredArgsConstructor
@Component
public class DeducaoCreditoJobListener extends JobExecutionListenerSupport {

  /**
   * These keys are shared by the job parameters and the execution context; beforeJob and afterJob
   * must use the same ID_NOTIFICACAO key for the id to round-trip.
   */
  private static final String DATA_INICIAL = "dataInicial";
  private static final String DATA_FINAL = "dataFinal";
  private static final String ID_NOTIFICACAO = "idNotificacao";
  private final NotificacaoService notificacaoService;

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);
    // If the dataInicial or dataFinal parameter is missing, requireNonNull throws
    // NullPointerException before any notification is sent.
    LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
        jobExecution.getJobParameters().getDate(DATA_INICIAL)));
    LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
        jobExecution.getJobParameters().getDate(DATA_FINAL)));
    // An empty Optional is stored as null, so afterJob later reads null from the context.
    Optional<UUID> notificacaoId =
        notificacaoService.send(String.format("Foi iniciada a geração de dados de Dedução de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()),
            "SIM-AM - Dedução de Crédito iniciado", jobExecution, Optional.empty(),
            NotificationStatus.STARTED);
    //Coloca a notificacao no contexto do job
    jobExecution.getExecutionContext()
        .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);
    LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
        jobExecution.getJobParameters().getDate(DATA_INICIAL)));
    LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
        jobExecution.getJobParameters().getDate(DATA_FINAL)));
    // Passes the stored value, a string or null, to the service to recover the id that the closing
    // notification refers to.
    Optional<UUID> notificacaoId =
        notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Os dados referentes as Deduções de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()),
          "SIM-AM - Dedução de Crédito finalizado com sucesso", jobExecution, notificacaoId,
          NotificationStatus.COMPLETED);
    }
    // Any other final status, such as STOPPED, sends no closing notification.
    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send("Não foi possível gerar os dados.",
          "Erro na geração de dados do SIM-AM - Dedução de Crédito", jobExecution, notificacaoId,
          NotificationStatus.FAILED);
    }
  }
}
