/*
 * Tracks one run of the generation job on its LoteNegativacao and in the notification panel.
 * beforeJob records the JobExecution on the lote and sends a STARTED notification, storing the
 * returned id in the job's execution context. afterJob reads that id back, so the final COMPLETED
 * or FAILED notification updates the same entry. afterJob first copies any failed step's status
 * onto the job, then sets the lote's situação to match that status.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class GeracaoNegativacaoJobListener extends JobExecutionListenerSupport {

    private static final String DATA = "data";
    private static final String ID_LOTE = "idLote";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final LoteNegativacaoRepository loteNegativacaoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        LoteNegativacao loteNegativacao = loteNegativacaoRepository.findOne(idLote);
        // The execution link is saved before any step runs, so the lote points at this run even if
        // the job later fails.
        loteNegativacao.setBatchJobExecutionGeracaoNegativacao(BatchJobExecution.of(jobExecution));
        loteNegativacaoRepository.save(loteNegativacao);
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));
        String title = String.format("Inicada a Geração das Negativações do Lote de Negativação %d", idLote);
        String message = String.format("Iniciada a geração dos dados das negativações do lote de negativação - %d - %s", idLote, data.toString());
        Optional<UUID> notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);
        // An empty string is stored when no id came back; afterJob treats a blank value as null,
        // and the later notification is then sent with an empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        String notificacaoIdString = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        UUID notificacaoId = StringUtils.isBlank(notificacaoIdString) ? null : UUID.fromString(notificacaoIdString);
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        // Order matters: onHavingFailedSteps can switch the job's status to FAILED, and
        // onCompleted and onFailed read that status afterwards. A status is never both COMPLETED
        // and FAILED, so at most one of the two updates the lote.
        onHavingFailedSteps(jobExecution);
        onCompleted(jobExecution, notificacaoId, data);
        onFailed(jobExecution, notificacaoId, data);
    }

    private void onHavingFailedSteps(JobExecution jobExecution) {
        jobExecution
                .getStepExecutions()
                .stream()
                .filter(stepExecution -> BatchStatus.FAILED.equals(stepExecution.getStatus()))
                .forEach(stepExecution -> {
                    // With several failed steps, the last one's status and exit status win, while
                    // every failure exception from each of them is added to the job.
                    jobExecution.setStatus(stepExecution.getStatus());
                    jobExecution.setExitStatus(stepExecution.getExitStatus());
                    stepExecution
                            .getFailureExceptions()
                            .forEach(jobExecution::addFailureException);
                });
    }

    private void onCompleted(JobExecution jobExecution, UUID notificacaoId, LocalDate data) {
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        LoteNegativacao lote = loteNegativacaoRepository.findOne(idLote);
        // Only a COMPLETED job marks the lote generated; a FAILED one is marked by onFailed, and
        // other statuses keep the situação and send no notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            lote.setSituacao(SituacaoLoteNegativacao.NEGATIVACOES_GERADAS);
            loteNegativacaoRepository.save(lote);
            String title = String.format("Concluída a geração das negativações do Lote de Negativação %d", idLote);
            String message = String.format("Concluída a geração dos dados da negativação do lote de negativação- %d - %s", idLote, data.toString());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
    }

    private void onFailed(JobExecution jobExecution, UUID notificacaoId, LocalDate data) {
        // This branch is also reached when only a step failed, because onHavingFailedSteps has
        // already copied FAILED onto the job.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
            LoteNegativacao lote = loteNegativacaoRepository.findOne(idLote);
            lote.setSituacao(SituacaoLoteNegativacao.ERRO_GERANDO_NEGATIVACOES);
            loteNegativacaoRepository.save(lote);
            String title = String.format("Erro na geração das negativacções do Lote de Negativação %d", idLote);
            String message = String.format("Não foi possível gerar os dados das negativações do lote de negativação - %d - %s", idLote, data.toString());
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    private Optional<UUID> sendNotification(String title, String message, JobExecution jobExecution, UUID notificationId, NotificationStatus status) {
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        try {
            // Any exception from the notification service is logged and swallowed, and an empty id
            // is returned, so it does not propagate out of the listener or undo the lote update
            // saved before it.
            return notificacaoService.send(title, message, jobExecution, Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Não foi possível enviar a notificação da geração nas negativações do lote de negativação {} para o status de {}", idLote, status);
            return Optional.empty();
        }
    }
}
