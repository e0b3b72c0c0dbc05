/*
 * Sends progress notifications for the job. beforeJob reads the required dataInicial and dataFinal
 * job parameters, announces the start for that period, and keeps the returned notification id as a
 * string in the job execution context. afterJob reads the same parameters and id back and sends a
 * success or failure notification linked to it. Statuses other than COMPLETED and FAILED, such as
 * STOPPED, produce no closing notification.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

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
public class EstornoAtualizacaoMonetariaCreditoDAJobListener extends JobExecutionListenerSupport {
    private static String PREFIXO = "SIM-AM - Estorno Atualização Monetária da Dívida Ativa - ";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * Context key shared by beforeJob and afterJob; the value written in one is the value read in
     * the other.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // requireNonNull throws a NullPointerException from the listener when either date
        // parameter is absent from the job parameters.
        final LocalDate dataInicial = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        final Optional<UUID> notificacaoId = notificacaoService.send(
                String.format("Foi iniciada a geração de dados de Estorno Atualização Monetária da Dívida Ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()),
                PREFIXO.concat("iniciado"),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);


        // The id is stored as a String, or as null when send returned an empty Optional, so in
        // that case afterJob reads null from the context.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        final LocalDate dataInicial = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Turns the stored context value back into an Optional id, which is passed to whichever
        // closing notification is sent.
        final Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format("Os dados referentes a Estorno Atualização Monetária da Dívida Ativa no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()),
                    PREFIXO.concat("finalizado com sucesso"),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }

        // The failure message carries no date range, unlike the start and success messages.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Não foi possível gerar os dados.",
                    "Erro na geração de dados do SIM-AM - Estorno Atualização Monetária da Dívida Ativa",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED
            );
        }
    }
}
