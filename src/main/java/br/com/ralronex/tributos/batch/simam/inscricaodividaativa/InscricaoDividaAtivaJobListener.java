/*
 * Sends panel notifications around the date-range debt registration job. beforeJob posts a STARTED
 * notification naming the period and keeps the returned id as a String in the job's execution
 * context. afterJob reads the id back and posts COMPLETED or FAILED against the same notification.
 * Both callbacks read the period from the job parameters, and the execution context carries only
 * the notification id between them.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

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
public class InscricaoDividaAtivaJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Both dates must be present as Date job parameters, or requireNonNull throws. After
        // conversion to LocalDate, toString prints them in ISO form, so the message reads like
        // yyyy-MM-dd -> yyyy-MM-dd.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        final Optional<UUID> notificacaoId = notificacaoService.send(
                "SIM-AM - Inscrição de dívida ativa iniciado",
                String.format("Iniciada a geração de dados de Inscrição de dívida ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // An empty Optional from send is stored as null, which afterJob passes on to
        // getNotificacaoIdFromJobContext.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // The dates are converted again from the job parameters, so the closing message shows the
        // same period as the opening one.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        final Optional<UUID> notificacaoId = notificacaoService
                .getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // A COMPLETED status reports success for the period. FAILED is checked separately below,
        // and any other status sends nothing.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "SIM-AM - Inscrição de Dívida Ativa finalizado com sucesso",
                    String.format("Os dados referentes à Inscrição de Dívida Ativa no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()),
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The failure notification uses fixed text without the period, and it is linked to the
            // starting notification through notificacaoId.
            notificacaoService.send(
                    "Erro na geração de dados do SIM-AM - Inscrição de Dívida Ativa",
                    "Não foi possível gerar os dados.",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
