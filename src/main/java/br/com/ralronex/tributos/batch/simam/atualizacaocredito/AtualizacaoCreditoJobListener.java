/*
 * Sends a start notification and a final notification for each run of the credit-update job
 * through NotificacaoService. beforeJob sends a STARTED notice and saves its id in the job's
 * execution context under "idNotificacao". afterJob reads that id back so the COMPLETED or FAILED
 * notice refers to the same notification. beforeJob must therefore have run and stored the id
 * before afterJob can link to it. A run that ends in any other status, such as STOPPED, gets no
 * final notification.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class AtualizacaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    private static final String ATUALIZACAO_CREDITO_TIPO = JobType.SIMAM_ATUALIZACAO_CREDITO.getTipo();
    private static final String ATUALIZACAO_CREDITO = "SIM-AM - Atualização Crédito - ";
    /**
     * Execution-context key that carries the notification id from beforeJob to afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // If "entidade", "dataInicial" or "dataFinal" is missing from the job parameters,
        // requireNonNull throws NullPointerException here, before any notification is sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        LocalDate dataInicial = DateUtils.dateToLocalDate(
                Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(
                Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // No previous notification is passed (Optional.empty()), so this STARTED notice opens a
        // new thread of notifications.
        Optional<UUID> notificacaoId = notificacaoService.send(
                ATUALIZACAO_CREDITO,
                String.format(
                        "Iniciada a geração de dados de Atualização de Crédito para a entidade %s - %s -> %s",
                        entidade,
                        dataInicial.toString(),
                        dataFinal.toString()),
                jobExecution, Optional.empty(), NotificationStatus.STARTED
        );

        // The id is stored as a String, or as null when send returned an empty Optional. afterJob
        // relies on this entry to link its notice to the same notification.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));

        // The raw context value, which may be null, is handed to the service to turn back into an
        // Optional<UUID>.
        Optional<UUID> notificacaoId =
                notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // jobExecution notification
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // Sent only for COMPLETED. For example, entidade 12 produces "...da entidade 12 foram
            // gerados com sucesso.".
            notificacaoService.send(ATUALIZACAO_CREDITO + "finalizado com sucesso",
                    String.format("Os dados referentes a atualização de crédito da entidade %d "
                            + "foram gerados com sucesso.", entidade), jobExecution, notificacaoId,
                    NotificationStatus.COMPLETED);
        }
        // FAILED is checked separately; a status cannot match both branches, so at most one final
        // notice is sent.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Erro na geração de dados do " + ATUALIZACAO_CREDITO,
                    "Não foi possível gerar os dados.", jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

}
