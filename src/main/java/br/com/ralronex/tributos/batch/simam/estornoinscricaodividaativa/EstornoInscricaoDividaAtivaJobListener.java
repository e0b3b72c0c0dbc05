/*
 * Sends panel notifications for the debt-registration reversal job: STARTED before the run, then
 * COMPLETED or FAILED after it, each naming the dataInicial to dataFinal period. The id from the
 * first send is kept in the job execution context under idNotificacao. afterJob reads it back so
 * the closing message refers to the same notification.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class EstornoInscricaoDividaAtivaJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Both dates are required job parameters; a missing one throws from requireNonNull before
        // any notification goes out.
        var dataInicial =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        var dataFinal =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    jobExecution.getJobParameters().getDate(DATA_FINAL)));

        final var notificacaoId = notificacaoService.send(
            "SIM-AM - Estorno de Inscrição de dívida ativa iniciado",
            String.format(
                "Iniciada a geração de dados de Estorno de Inscrição de dívida ativa - %s -> %s",
                dataInicial.toString(),
                dataFinal.toString()
            ),
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED
        );

        // The id is stored as a string, or as null when send returned no id, so the context keeps
        // a plain value.
        jobExecution
            .getExecutionContext()
            .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // The dates are read again from the job parameters, because only the notification id is
        // kept between the two callbacks.
        var dataInicial =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        var dataFinal =
            DateUtils.dateToLocalDate(
                Objects.requireNonNull(
                    jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The service converts the stored string back into the notification id, which both closing
        // messages use.
        final var notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(
            jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED send a message; any other final status, such as STOPPED,
        // leaves the start notification without a follow-up.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                "SIM-AM - Estorno de Inscrição de Dívida Ativa finalizado com sucesso",
                String.format(
                    "Os dados referentes à Estorno de Inscrição de Dívida Ativa no período %s -> %s "
                        + "foram gerados com sucesso.",
                    dataInicial.toString(), dataFinal.toString()
                ),
                jobExecution,
                notificacaoId,
                NotificationStatus.COMPLETED
            );
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                "Erro na geração de dados do SIM-AM - Estorno de Inscrição de Dívida Ativa",
                "Não foi possível gerar os dados.",
                jobExecution,
                notificacaoId,
                NotificationStatus.FAILED
            );
        }
    }
}
