/*
 * Sends a start notification before the job runs and a success or failure notification after it
 * finishes. The notification id returned at start is saved in the job execution context so the
 * final message can refer to the same notification. On failure, it builds the message from the
 * exit descriptions of the failed steps. After a completed or failed run it also pushes a final
 * progress update, based on the last step execution, through MovimentacaoMensalNotification.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.MovimentacaoMensalNotification;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import feign.FeignException;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class MovimentacaoMensalJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final MovimentacaoMensalNotification movimentacaoMensalNotification;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // Both dates are required here: a missing parameter throws a NullPointerException before
        // the notification is sent.
        LocalDate dataInicial = DateUtils
                .dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils
                .dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        Optional<UUID> notificacaoId = notificacaoService.send("SIM-AM - Movimentação Mensal iniciada",
                String.format("Foi iniciada a geração de dados de Movimentação Mensal - %s -> %s", dataInicial,
                        dataFinal),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // The UUID is stored as a String, or as null when send returned nothing, so afterJob must
        // convert it back.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils
                .dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils
                .dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        Optional<UUID> notificacaoId = notificacaoService
                .getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));
        // Only COMPLETED and FAILED are handled, so a run ending in any other status, such as
        // STOPPED, sends no final notification.
        if (BatchStatus.COMPLETED == jobExecution.getStatus()) {
            handleJobCompleted(jobExecution, dataInicial, dataFinal, notificacaoId);
        }
        if (BatchStatus.FAILED == jobExecution.getStatus()) {
            handleJobFailed(jobExecution, dataInicial, dataFinal, notificacaoId);
        }
    }

    private void handleJobCompleted(JobExecution jobExecution, LocalDate dataInicial, LocalDate dataFinal,
            Optional<UUID> notificacaoId) {
        notificacaoService.send("SIM-AM - Movimentação Mensal finalizada com sucesso",
                String.format("Os dados referentes a Movimentação Mensal no período %s -> %s foram gerados com sucesso.",
                        dataInicial,
                        dataFinal),
                jobExecution, notificacaoId, NotificationStatus.COMPLETED);

        // This uses the application's own NotificationStatus enum, which is not the library DTO
        // type used for the send calls above.
        notificarFinalizacaoWebSocket(jobExecution, br.com.ralronex.tributos.enums.NotificationStatus.SUCCESS);
    }

    private void handleJobFailed(JobExecution jobExecution, LocalDate dataInicial, LocalDate dataFinal,
            Optional<UUID> notificacaoId) {
        // Blank when no step execution has FAILED status, and then the generic message is used.
        // With two failed steps the details read "Step 'a': x; Step 'b': y".
        String detalhesErro = extrairDetalhesErroSteps(jobExecution);
        String mensagemErro = detalhesErro.isBlank()
                ? "Não foi possível gerar os dados."
                : String.format("Não foi possível gerar os dados. Detalhes: %s", detalhesErro);

        notificacaoService.send("SIM-AM - Erro na geração de dados - Movimentação Mensal",
                mensagemErro,
                jobExecution, notificacaoId, NotificationStatus.FAILED);

        notificarFinalizacaoWebSocket(jobExecution, br.com.ralronex.tributos.enums.NotificationStatus.ERROR);
    }

    private String extrairDetalhesErroSteps(JobExecution jobExecution) {
        return jobExecution.getStepExecutions().stream()
                .filter(s -> BatchStatus.FAILED == s.getStatus())
                .map(this::formatStepError)
                .collect(Collectors.joining("; "));
    }

    private String formatStepError(StepExecution stepExecution) {
        String exitDesc = stepExecution.getExitStatus().getExitDescription();
        // A null or blank exit description becomes "erro desconhecido", so every failed step still
        // appears by name.
        String descricao = (exitDesc != null && !exitDesc.isBlank()) ? exitDesc : "erro desconhecido";
        return String.format("Step '%s': %s", stepExecution.getStepName(), descricao);
    }

    /**
     * Envia por WebSocket a notificação de finalização do job, usando o último step executado.
     */
    private void notificarFinalizacaoWebSocket(JobExecution jobExecution,
            br.com.ralronex.tributos.enums.NotificationStatus status) {
        try {
            // The total is the number of step executions the job holds. The reduce keeps the last
            // element the collection yields, and if there are none, nothing is sent.
            int totalSteps = jobExecution.getStepExecutions().size();
            jobExecution.getStepExecutions().stream()
                    .reduce((first, second) -> second)
                    .ifPresent(lastStep -> movimentacaoMensalNotification.notifyProgress(lastStep, totalSteps, status));
        } catch (FeignException e) {
            // Only FeignException is caught and logged. Any other exception from the notifier
            // propagates out of afterJob.
            log.error("Erro ao notificar finalização via WebSocket", e);
        }
    }

}
