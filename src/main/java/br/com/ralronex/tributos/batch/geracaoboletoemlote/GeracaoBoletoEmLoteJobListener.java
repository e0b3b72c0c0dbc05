/*
 * Guards and reports one run of the lot job. Before the job it checks that the lot is LOTE_GERADO
 * or GERANDO_BOLETO, sends a STARTED notification, keeps that notification's id in the job context
 * and marks the lot GERANDO_BOLETO. After the job it sends a completed, failed or cancelled
 * notification linked to that id. It then derives the lot's final situation from the situations of
 * its items.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;
import br.com.ralronex.tributos.enums.SituacaoLoteBoleto;
import br.com.ralronex.tributos.service.LoteGeracaoBoletoItemService;
import br.com.ralronex.tributos.service.LoteGeracaoBoletoService;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class GeracaoBoletoEmLoteJobListener extends JobExecutionListenerSupport {

  private static final String ID_LOTE = "idLote";
  private static final String ID_NOTIFICACAO = "idNotificacao";
  private final NotificacaoService notificacaoService;
  private final LoteGeracaoBoletoService loteGeracaoBoletoService;
  private final LoteGeracaoBoletoItemService loteGeracaoBoletoItemService;

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);
    Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
    // Any other situation throws before the notification or the status update, so the lot is left
    // as it was. GERANDO_BOLETO is accepted so that an unfinished lot can be run again.
    SituacaoLoteBoleto situacaoAtual = loteGeracaoBoletoService.getSituacaoLoteBoleto(idLote);
    if (!SituacaoLoteBoleto.LOTE_GERADO.equals(situacaoAtual)
        && !SituacaoLoteBoleto.GERANDO_BOLETO.equals(situacaoAtual)) {
      throw new EloValidationException(
          String.format(
              "Não é possível processar a geração de boletos para o lote com a situação \"%s\".",
              situacaoAtual));
    }
    Optional<UUID> notificacaoId =
        notificacaoService.send(
            String.format("Iniciada a geração de boletos do lote %d.", idLote),
            null, jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED);
    // The id is stored as a String, or null when no notification id came back. afterJob reads it
    // from this job execution context to link its closing notification to the start one.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    loteGeracaoBoletoService.updateSituacaoLoteBoleto(idLote, SituacaoLoteBoleto.GERANDO_BOLETO);
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);
    Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
    // A missing id becomes null, and the closing notification is then sent with an empty Optional.
    UUID notificacaoId =
        Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(Object::toString)
            .map(UUID::fromString)
            .orElse(null);
    // Only COMPLETED, FAILED and STOPPED send a notification; any other final status sends none.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Finalizada a geração de boletos do lote %d com sucesso.", idLote),
          null,  jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.COMPLETED);
    }
    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Ocorreu um erro na geração de boletos do lote %d.", idLote),
          null,  jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.FAILED);
    }
    if (BatchStatus.STOPPED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Geração de boletos do lote %d foi cancelada.", idLote),
          null,  jobExecution,
          Optional.ofNullable(notificacaoId),
          NotificationStatus.CANCELLED);
    }
    // Runs for every final status once beforeJob has set the lot to GERANDO_BOLETO. An empty lot
    // has no item outside BOLETO_GERADO, so it ends as BOLETO_GERADO.
    if (SituacaoLoteBoleto.GERANDO_BOLETO.equals(
        loteGeracaoBoletoService.getSituacaoLoteBoleto(idLote))) {
      atualizaSituacaoLoteSeNecessario(idLote);
    }
  }

  /**
   * If any item is not BOLETO_GERADO, the lot stays GERANDO_BOLETO, which beforeJob accepts for
   * another run; otherwise the lot becomes BOLETO_GERADO. For example, a lot of 3 items where one
   * failed stays GERANDO_BOLETO.
   */
  private void atualizaSituacaoLoteSeNecessario(Long idLote) {
    boolean temItemPendente = loteGeracaoBoletoItemService.existsByLoteIdAndSituacaoNotIn(
            idLote,
            List.of(SituacaoGeracaoBoleto.BOLETO_GERADO)
    );

    if (temItemPendente) {
      log.debug("Existem itens do lote {} que não foi possível gerar o boleto. Atualizando situação do lote para 'GERANDO_BOLETO'", idLote);
      loteGeracaoBoletoService.updateSituacaoLoteBoleto(idLote, SituacaoLoteBoleto.GERANDO_BOLETO);
    } else {
      log.debug("Todos os itens do lote {} estão com boleto gerado. Atualizando situação do lote para BOLETO_GERADO.", idLote);
      loteGeracaoBoletoService.updateSituacaoLoteBoleto(idLote, SituacaoLoteBoleto.BOLETO_GERADO);
    }
  }

}
