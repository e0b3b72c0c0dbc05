/*
 * Brackets each run of the processing job. Before the run starts, it marks the solicitation as in
 * processing and sends a STARTED notification. After the run ends, it marks success or error on
 * the solicitation and sends a COMPLETED or FAILED notification. The id returned by the first
 * notification is kept in the job execution context, so the final notification can pass it along.
 * All messages come from the same parameters, with the sweep sequence placed before the
 * solicitation id.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.SuperSimplesSolicitacaoService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class ProcessamentoSuperSimplesJobListener extends JobExecutionListenerSupport {

  private final SuperSimplesSolicitacaoService superSimplesSolicitacaoService;
  private final NotificacaoService notificacaoService;

  /**
   * Key under which the notification UUID travels from beforeJob to afterJob.
   */
  private final String notificationKey = "notificacaoId";
  /**
   * Each template takes the sweep sequence first and the solicitation id second. For sweep 3 of
   * solicitation 42, the STARTED text ends with "varredura 3 do super simples 42".
   */
  private static final Map<NotificationStatus, String> notificationMessage =
          Map.of(
                  STARTED, "Iniciando processamento de geração do arquivo da varredura %s do super simples %s",
                  COMPLETED, "Finalizado processamento de geração do arquivo da varredura %s do super simples %s",
                  FAILED, "Erro no processamento de geração do arquivo da varredura %s do super simples %s");

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);
    final Long idSolicitacao = jobExecution.getJobParameters().getLong("idSolicitacao");
    final Long sequenciaVarredura = jobExecution.getJobParameters().getLong("sequenciaVarredura");
    // The solicitation is updated before notifying; if this call throws, no STARTED notification
    // is sent.
    superSimplesSolicitacaoService.iniciarProcessamento(idSolicitacao);
    final Optional<UUID> notificacaoId = notificarInicio(idSolicitacao, sequenciaVarredura, jobExecution);
    // When send returns empty, nothing is stored, and the final notification goes out with an
    // empty id.
    notificacaoId.ifPresent(id -> jobExecution.getExecutionContext().put(notificationKey, id));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);
    final Long idSolicitacao = jobExecution.getJobParameters().getLong("idSolicitacao");
    final Long sequenciaVarredura = jobExecution.getJobParameters().getLong("sequenciaVarredura");
    final String tipoOperacao = jobExecution.getJobParameters().getString("tipoOperacao");

    // Only COMPLETED counts as success. Any other final status, such as FAILED or STOPPED, takes
    // the error path, which also receives the operation type.
    if(BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      superSimplesSolicitacaoService.finalizarProcessamentoSucesso(idSolicitacao);
      notificarFinalSucesso(idSolicitacao, sequenciaVarredura, jobExecution);
    } else {
      superSimplesSolicitacaoService.finalizarProcessamentoErro(idSolicitacao, tipoOperacao);
      notificarFinalErro(idSolicitacao, sequenciaVarredura, jobExecution);
    }
  }

  private Optional<UUID> notificarInicio(Long idSolicitacao, Long sequenciaVarredura, JobExecution jobExecution) {
    return notificar(idSolicitacao, sequenciaVarredura, jobExecution, STARTED);
  }

  private void notificarFinalSucesso(Long idSolicitacao, Long sequenciaVarredura, JobExecution jobExecution) {
    notificar(idSolicitacao, sequenciaVarredura, jobExecution, COMPLETED);
  }

  private void notificarFinalErro(Long idSolicitacao, Long sequenciaVarredura, JobExecution jobExecution) {
    notificar(idSolicitacao, sequenciaVarredura, jobExecution, FAILED);
  }

  private Optional<UUID> notificar(Long idSolicitacao, Long sequenciaVarredura, JobExecution jobExecution, NotificationStatus status) {
    final String message = String.format(notificationMessage.get(status), sequenciaVarredura, idSolicitacao);
    // String.valueOf followed by UUID.fromString reads the id back whether the context holds it as
    // a UUID or as its text.
    final Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(notificationKey))
            .map(id -> UUID.fromString(String.valueOf(id)));
    return notificacaoService.send("Processamento do super simples", message, jobExecution, notificacaoId, status);
  }
}
