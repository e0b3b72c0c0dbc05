/*
 * Sends progress notifications for the debt-deduction job through NotificacaoService: one when the
 * job starts and one when it ends as COMPLETED or FAILED. beforeJob stores the id returned by the
 * start notification in the job's ExecutionContext, and afterJob reads it back and passes it to
 * the final message.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaJobListener extends JobExecutionListenerSupport {

    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * Shared title prefix; afterJob appends a success or error suffix to it.
     */
    private static final String DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Deduções de Créditos em Dívida Ativa - ";
    /**
     * Context key written in beforeJob and read in afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // All three parameters are required; requireNonNull throws a NullPointerException if any
        // is missing, before a start notification is sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        // Dates appear in LocalDate's ISO form, yyyy-MM-dd; no earlier notification id exists yet,
        // hence Optional.empty.
        Optional<UUID> notificacaoId = notificacaoService.send(
                DEDUCAO_CREDITO_DIVIDA_ATIVA,
                String.format("Iniciada a geração de dados das Deduções de Créditos em Dívida Ativa para a entidade %s - %s -> %s",
                        entidade, dataInicial.toString(), dataFinal.toString()),
                jobExecution, Optional.empty(),
                NotificationStatus.STARTED
        );
        // Stored as a String, or as null when send returned an empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));
        // Only COMPLETED and FAILED send a message; any other final status, such as STOPPED, sends
        // no closing notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    DEDUCAO_CREDITO_DIVIDA_ATIVA + "finalizado com sucesso",
                    String.format("Os dados referentes as Deduções de Créditos em Dívida Ativa da entidade %d foram gerados com sucesso.", entidade),
                    jobExecution, notificacaoId,
                    NotificationStatus.COMPLETED
            );
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    DEDUCAO_CREDITO_DIVIDA_ATIVA + "finalizado com erro",
                    "Não foi possível gerar os dados.",
                    jobExecution, notificacaoId,
                    NotificationStatus.FAILED
            );
        }
    }
}
