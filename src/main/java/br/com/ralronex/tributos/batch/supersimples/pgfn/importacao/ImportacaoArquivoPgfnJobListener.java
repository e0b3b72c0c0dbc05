/*
 * Ties the PGFN import job's lifecycle to the file's import status and to user notifications.
 * Before the job, it marks the import as started and sends a STARTED notification, keeping that
 * notification's id in the job's execution context. After the job, it reads the id back so the
 * completion or failure message is sent against the same notification.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.importacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoService;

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
public class ImportacaoArquivoPgfnJobListener extends JobExecutionListenerSupport {

  private final PgfnArquivoService pgfnArquivoService;
  private final NotificacaoService notificacaoService;

  private static final String ID_NOTIFICACAO = "idNotificacao";

  @Override
  public void beforeJob(final JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    final Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");
    pgfnArquivoService.iniciarImportacao(idArquivoPgfn);

    final Optional<UUID> notificacaoId = notificacaoService.send(
        String.format("Iniciada a importação do arquivo PGFN %d.", idArquivoPgfn),
        null,
        jobExecution,
        Optional.empty(),
        NotificationStatus.STARTED);

    // The id is stored as a String, and an empty Optional stores null, so no id is kept.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO,
        notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(final JobExecution jobExecution) {
    super.afterJob(jobExecution);

    final Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");
    // A default of null turns a missing id into an empty Optional instead of failing UUID parsing.
    final Optional<UUID> notificacaoId = Optional
        .ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
        .map(UUID::fromString);

    // Only COMPLETED and FAILED update the file status and notify. Any other final status, such as
    // STOPPED, leaves the file untouched and sends nothing.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      pgfnArquivoService.finalizarImportacao(idArquivoPgfn);

      notificacaoService.send(
          String.format("Finalizada a importação do arquivo PGFN %d.", idArquivoPgfn),
          null,
          jobExecution,
          notificacaoId,
          NotificationStatus.COMPLETED);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      pgfnArquivoService.finalizarImportacaoComErro(idArquivoPgfn);

      notificacaoService.send(
          String.format("Ocorreu um erro na importação do arquivo PGFN %d.", idArquivoPgfn),
          null,
          jobExecution,
          notificacaoId,
          NotificationStatus.FAILED);
    }
  }
}
