/*
 * Tracks the lot's state and the user notifications around a simulation job run. beforeJob links
 * the job execution to the lot, records the lot's situation in the job execution context and sends
 * a started notification, whose id is kept in the same context. afterJob reads both values back
 * and lifts any failed step status onto the job. It then marks the lot as generated or as failed
 * and sends the matching notification. The execution context is the only state the two callbacks
 * share.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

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

@Component
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteNegativacaoJobListener extends JobExecutionListenerSupport {

    /**
     * Job parameter and execution-context keys; DATA must be a date parameter, and both callbacks
     * require it.
     */
    private static final String DATA = "data";
    private static final String ID_LOTE = "idLote";
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private static final String SITUACAO_INICIAL = "situacaoInicial";

    private final NotificacaoService notificacaoService;
    private final LoteNegativacaoRepository loteNegativacaoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        LoteNegativacao loteNegativacao = loteNegativacaoRepository.findOne(idLote);
        loteNegativacao.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
        // Stored as text so afterJob can tell whether the lot's situation changed during the run.
        jobExecution.getExecutionContext().putString(SITUACAO_INICIAL, String.valueOf(loteNegativacao.getSituacao()));
        loteNegativacaoRepository.save(loteNegativacao);

        // Throws NullPointerException when the date parameter is missing.
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        String title = String.format("Inicada a Simulação do Lote de Negativação %d", idLote);
        String message = String.format("Iniciada a geração de dados da simulação do lote de negativacao - %d - %s", idLote, data.toString());

        Optional<UUID> notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);
        // An empty string stands for a failed send, since sendNotification returns empty on any
        // error.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        String notificacaoIdString = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // Blank means there is no notification id, so the later sends pass an empty Optional.
        UUID notificacaoId = StringUtils.isBlank(notificacaoIdString) ? null : UUID.fromString(notificacaoIdString);
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        // Must run first, because onCompleted and onFailed act on the job status, which this call
        // can change from COMPLETED to FAILED.
        onHavingFailedSteps(jobExecution);
        onCompleted(jobExecution, notificacaoId, data);
        // At most one of the two acts, since each checks for a different value of the same status.
        onFailed(jobExecution, notificacaoId, data);
    }

    private void onHavingFailedSteps(JobExecution jobExecution) {
        // Each failed step overwrites the job's status and exit status, so with several failed
        // steps the last one's exit status remains, while the exceptions of all of them are added
        // to the job.
        jobExecution.getStepExecutions().stream()
                .filter(stepExecution -> BatchStatus.FAILED.equals(stepExecution.getStatus()))
                .forEach(stepExecution -> {
                    jobExecution.setStatus(stepExecution.getStatus());
                    jobExecution.setExitStatus(stepExecution.getExitStatus());

                    stepExecution.getFailureExceptions().forEach(jobExecution::addFailureException);
                });
    }

    private void onCompleted(JobExecution jobExecution, UUID notificacaoId, LocalDate data) {
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            LoteNegativacao lote = loteNegativacaoRepository.findOne(idLote);
            // Promotes the lot only while its situation still equals the one recorded in
            // beforeJob; if the writer set LOTE_EXCLUIDO_SEM_MOVIMENTACOES, for example, the lot
            // keeps it. A missing key reads as empty and never matches.
            if (String.valueOf(lote.getSituacao()).equals(jobExecution.getExecutionContext().getString(SITUACAO_INICIAL, ""))) {
                lote.setSituacao(SituacaoLoteNegativacao.SIMULACAO_GERADA);
                loteNegativacaoRepository.save(lote);
            }
            String title = String.format("Concluída a Simulação do Lote de Negativação %d", idLote);
            String message = String.format("Concluída a geração de dados da simulação do lote de negativação- %d - %s", idLote, data.toString());

            // The completion notification is sent even when the situation was left unchanged.
            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
    }

    private void onFailed(JobExecution jobExecution, UUID notificacaoId, LocalDate data) {
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
            LoteNegativacao lote = loteNegativacaoRepository.findOne(idLote);
            // The error situation is set without checking the situation recorded at the start.
            lote.setSituacao(SituacaoLoteNegativacao.ERRO_SIMULACAO);
            loteNegativacaoRepository.save(lote);

            String title = String.format("Erro na Simulação do Lote de Negativação %d", idLote);
            String message = String.format("Não foi possível gerar os dados da simulação do lote de negativacao - %d - %s", idLote, data.toString());

            sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    /**
     * An exception thrown by the notification service is logged and turned into an empty result,
     * so it does not propagate out of the job callbacks.
     */
    private Optional<UUID> sendNotification(String title, String message, JobExecution jobExecution, UUID notificationId, NotificationStatus status) {
        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);
        try {
            return notificacaoService.send(title, message, jobExecution, Optional.ofNullable(notificationId), status);
        } catch (Exception e) {
            log.error("Não foi possível enviar a notificação da simulação do lote de negativacao {} para o status de {}", idLote, status);

            return Optional.empty();
        }
    }

}
