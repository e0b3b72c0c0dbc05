/*
 * Sends a notification when the installment due date change job starts and another when it ends.
 * beforeJob stores the id of the start notification in the job execution context, and afterJob
 * reads it back so the closing message is sent with that same id. A job ending in any status other
 * than COMPLETED or FAILED, such as STOPPED, gets no closing notification.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
@AllArgsConstructor
public class CalculoAlteracaoVencimentoParcelaJobListener extends JobExecutionListenerSupport {

  private static final String ID = "idCalculo";
  private static final String JOB_TYPE = "jobType";
  private static final String ID_NOTIFICACAO = "idNotificacao";
  private static final String CALCULO_ALTERACAO_VENCIMENTO_PARCELA = JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo();

  private final NotificacaoService notificacaoService;

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);
    final Long idCalculo = jobExecution.getJobParameters().getLong(ID);

    final Optional<UUID> notificacaoId = notificacaoService.send(
        "Alteração do vencimento dos carnês iniciada.",
        String.format(
            "Foi iniciada a alteração do vencimento por parcela dos carnês dos lotes de impressão do cálculo %d.",
            idCalculo),
        jobExecution,
        Optional.empty(),
        NotificationStatus.STARTED);

    // The UUID is stored as text; when send returns an empty Optional the stored value is null and
    // afterJob ends up with a null id.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);
    final Long idCalculo = jobExecution.getJobParameters().getLong(ID);
    // Turns the stored text back into a UUID; a missing or null entry yields null, which becomes
    // Optional.empty in the calls below.
    final UUID notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(Object::toString).map(UUID::fromString).orElse(null);

    // Only COMPLETED and FAILED are checked, each sending its own title and status.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          "Alteração do vencimento dos carnês finalizada.",
          String.format(
              "Foi finalizada a alteração do vencimento por parcela dos carnês dos lotes de impressão do cálculo %d.", idCalculo),
          jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.COMPLETED);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          "Erro na Alteração do vencimento dos carnês.",
          String.format(
              "Erro na alteração do vencimento por parcela dos carnês dos lotes de impressão do cálculo %d.", idCalculo),
          jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.FAILED);
    }
  }

}
