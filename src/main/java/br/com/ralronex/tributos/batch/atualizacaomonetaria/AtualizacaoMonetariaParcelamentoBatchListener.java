/*
 * Wraps the monetary-update job with notifications and a warning on the taxpayer portal. Before
 * the job it sends a STARTED notification, keeps that notification's id in the job execution
 * context and writes a warning into a general parameter. After the job it reads the id back to
 * send a COMPLETED or FAILED follow-up tied to the same notification. On failure it removes the
 * update record if no items were saved, and it then always clears the warning.
 */
package br.com.ralronex.tributos.batch.atualizacaomonetaria;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.repository.parcelamento.AtualizacaoMonetariaItemRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AtualizacaoMonetariaParcelamentoBatchListener extends JobExecutionListenerSupport
{

  private final NotificacaoService notificacaoService;
  private final AtualizacaoMonetariaItemRepository atualizacaoMonetariaItemRepository;
  private final AtualizacaoMonetariaService atualizacaoMonetariaService;
  private final ParametroGeralService parametroGeralService;

  /**
   * Key in the execution context shared by beforeJob and afterJob; both must use the same key for
   * the follow-up to find the first notification.
   */
  private static final String ID_NOTIFICACAO = "idNotificacao";
  /**
   * Module code under which the portal warning parameter is looked up in both toggle methods.
   */
  private static final String MODULO_PORTAL_CONTRIBUINTE = "26";

  @Override
  public void beforeJob(final JobExecution jobExecution)
  {
    super.beforeJob(jobExecution);

    final Long idAtualizacaoMonetaria = jobExecution.getJobParameters()
                                                    .getLong("idAtualizacaoMonetaria");

    // No earlier notification exists yet, so an empty Optional is passed; the returned id may
    // itself be empty.
    final Optional<UUID> notificacaoId =
            notificacaoService.send("Atualização monetária de parcelamento iniciada.",
                                    String.format("A atualização monetária com código %d foi iniciada.",
                                                  idAtualizacaoMonetaria),
                                    jobExecution,
                                    Optional.empty(),
                                    NotificationStatus.STARTED);

    // The id is stored as a String, or null when send returned empty, and afterJob parses it back
    // into a UUID.
    jobExecution.getExecutionContext()
                .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString)
                                                  .orElse(null));

    desabilitarPortalContribuinte();
  }

  @Override
  public void afterJob(final JobExecution jobExecution)
  {
    super.afterJob(jobExecution);

    final Long idAtualizacaoMonetaria = jobExecution.getJobParameters()
                                                    .getLong("idAtualizacaoMonetaria");
    // A missing entry becomes an empty Optional, so the follow-up notification is still sent, just
    // without a link to the first one.
    final Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext()
                                                                         .get(ID_NOTIFICACAO))
                                                 .map(Object::toString)
                                                 .map(UUID::fromString);

    // Only COMPLETED and FAILED send a notification; any other final status, such as STOPPED,
    // sends none but still re-enables the portal below.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus()))
      notificacaoService.send("Atualização monetária de parcelamento finalizada.",
                              String.format("A atualização monetária com código %d foi finalizada com sucesso.",
                                            idAtualizacaoMonetaria),
                              jobExecution,
                              notificacaoId,
                              NotificationStatus.COMPLETED);

    if (BatchStatus.FAILED.equals(jobExecution.getStatus()))
    {
      notificacaoService.send("Atualização monetária de parcelamento falhou.",
                              String.format("A atualização monetária com código %d foi finalizada com erro",
                                            idAtualizacaoMonetaria),
                              jobExecution,
                              notificacaoId,
                              NotificationStatus.FAILED);

      // The update record is deleted only when no item for it exists, for example when the job
      // fails before the first chunk is written; otherwise the record stays with its saved items.
      if (!atualizacaoMonetariaItemRepository.existsByAtualizacaoMonetariaId(idAtualizacaoMonetaria))
        atualizacaoMonetariaService.delete(idAtualizacaoMonetaria);
    }

    // Runs after every job execution, whatever its status, so the warning set in beforeJob is
    // always cleared.
    habilitarPortalContribuinte();
  }

  private void desabilitarPortalContribuinte()
  {
    // The parameter is changed in place, stamped with the current user and today's date, and then
    // saved.
    ParametroGeral parametro = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.AVISO_ATUALIZACAO_MONETARIA,
                                                                              MODULO_PORTAL_CONTRIBUINTE);

    parametro.setValor("Portal do contribuinte desabilitado temporariamente para a execução da atualização monetária.");
    parametro.setUsuario(SecurityUtils.getUserAise());
    parametro.setData(LocalDate.now());

    parametroGeralService.save(parametro, null);
  }

  private void habilitarPortalContribuinte()
  {
    ParametroGeral parametro = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.AVISO_ATUALIZACAO_MONETARIA,
                                                                              MODULO_PORTAL_CONTRIBUINTE);

    // A null value removes the warning text that desabilitarPortalContribuinte wrote.
    parametro.setValor(null);
    parametro.setUsuario(SecurityUtils.getUserAise());
    parametro.setData(LocalDate.now());

    parametroGeralService.save(parametro, null);
  }
}
