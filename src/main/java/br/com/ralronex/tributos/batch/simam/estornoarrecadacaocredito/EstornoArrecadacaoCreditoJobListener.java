/*
 * Sends a start notification when the job begins and an end notification when it finishes, linking
 * the two through a notification id kept in the job execution context. beforeJob stores the id
 * returned by the first send as text, or null when none is returned. afterJob reads it back
 * through NotificacaoService and passes it to the second send. Only the COMPLETED and FAILED
 * statuses produce an end notification; any other final status sends nothing.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.util.Objects.requireNonNull;
import static java.util.Optional.empty;

@Component
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String PREFIXO = "SIM-AM - Estorno Arrecadação de Crédito - ";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * Execution-context key shared by beforeJob and afterJob, so both must use the same name.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    /**
     * A missing dataInicial or dataFinal parameter throws from requireNonNull before any
     * notification is sent.
     */
    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        var dataInicial = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        var dataFinal = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The first send passes no previous notification id and returns an optional UUID.
        var notificacaoId = notificacaoService.send(
                String.format("Foi iniciada a geração de dados de Estorno Arrecadação de Crédito - %s -> %s",
                        dataInicial.toString(),
                        dataFinal.toString()
                ),
                "SIM-AM - Estorno Arrecadação de Crédito - iniciado",
                jobExecution,
                empty(),
                NotificationStatus.STARTED
        );


        // The UUID is stored as its text, and null is stored when send returns no id.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));

    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        var dataInicial = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        var dataFinal = dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Gives back, in the form send takes for a previous notification, the id that beforeJob
        // stored under ID_NOTIFICACAO.
        var notificacaoId = notificacaoService
                .getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // The success message repeats the period dates; the failure message below does not.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            this.notificacaoService.send(
                    String.format("Os dados referentes a Arrecadação de Crédito no período %s -> %s foram gerados com sucesso.",
                            dataInicial.toString(), dataFinal.toString()),
                    "SIM-AM - Estorno Arrecadação de Crédito - finalizado com sucesso",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED
            );
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            this.notificacaoService.send(
                    "Não foi possível gerar os dados.",
                    "Erro na geração de dados do SIM-AM - Arrecadação de Crédito",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED
            );

        }
    }
}
