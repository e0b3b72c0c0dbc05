/*
 * Wraps each run of the job with a pair of notifications and stamps the stored ArrecadacaoAnual
 * with the job execution. beforeJob sends a STARTED notification and keeps its id in the job's
 * execution context. afterJob reads that id back, so the final COMPLETED or FAILED message is sent
 * against the same notification.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualId;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao.ArrecadacaoAnualService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class LancamentoArrecadacaoJobListener extends JobExecutionListenerSupport {

  private final NotificacaoService notificacaoService;
  private final ArrecadacaoAnualService arrecadacaoAnualService;

  /**
   * Execution-context key shared by beforeJob and afterJob. Both must use the same key, or the
   * final message cannot find the first notification.
   */
  private static final String ID_NOTIFICACAO = "idNotificacao";

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    Long exercicio = jobExecution.getJobParameters().getLong("exercicio");

    String notificacao = String.format("Iniciada a atualização do lançamento x arrecadação "
        + "referente ao ano %d.", exercicio);
    Optional<UUID> notificacaoId = notificacaoService.send(notificacao, null, jobExecution,
        Optional.empty(), NotificationStatus.STARTED);
    // The id is stored as a String. It is stored as null when send returns an empty Optional, and
    // afterJob then sends its message with no id.
    jobExecution.getExecutionContext()
        .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);

    Long entidade = jobExecution.getJobParameters().getLong("entidade");
    Long exercicio = jobExecution.getJobParameters().getLong("exercicio");
    ArrecadacaoAnualId id = ArrecadacaoAnualId.of(entidade, exercicio);
    // afterJob also runs after a failed step, so the stamp is written whatever the status is. It
    // is skipped when the row for entidade and exercicio does not exist yet.
    ArrecadacaoAnual arrecadacaoAnual = arrecadacaoAnualService.findOne(id);
    if (arrecadacaoAnual != null) {
      arrecadacaoAnual.setBatchJobExecution(BatchJobExecution.of(jobExecution));
      arrecadacaoAnualService.save(arrecadacaoAnual, null);
    }

    // Reverses what beforeJob stored: a missing or null entry gives an empty Optional, and any
    // other value is parsed back into a UUID.
    Optional<UUID> notificacaoId =
        Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(Object::toString).map(UUID::fromString);

    String notificacao = "";
    NotificationStatus status;
    // Any status other than COMPLETED, for example STOPPED, is reported as FAILED.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacao = String.format("Finalizada a atualização do lançamento x "
          + "arrecadação referente ao ano %d", exercicio);
      status = NotificationStatus.COMPLETED;
    } else {
      notificacao = String.format("Ocorreu um erro na atualização do lançamento x "
          + "arrecadação referente ao ano %d", exercicio);
      status = NotificationStatus.FAILED;
    }

    notificacaoService.send(notificacao, null, jobExecution, notificacaoId, status);
  }
}
