/*
 * Sends a panel notification when the reversal job starts, and sends another when it ends with
 * COMPLETED or FAILED. beforeJob stores the id of the start notification as a string in the job
 * execution context. afterJob reads it back and passes it on, so the final message is tied to the
 * start notification. Both callbacks require the dataInicial and dataFinal parameters.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@AllArgsConstructor(onConstructor = @__(@Autowired))
@Component
public class EstornoLancamentoCreditoJobListener extends JobExecutionListenerSupport {

    /**
     * These keys name job parameters and an execution-context entry. They must match what the job
     * is launched with and what afterJob reads back.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        LocalDate dataInicial = DateUtils
                .dateToLocalDate(Objects
                        .requireNonNull(jobExecution.getJobParameters()
                                .getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils
                .dateToLocalDate(Objects
                        .requireNonNull(jobExecution.getJobParameters()
                                .getDate(DATA_FINAL)));
        // No earlier notification exists, so Optional.empty is passed. The returned id may be
        // empty.
        Optional<UUID> notificacaoId = notificacaoService.send(
                String.format("Foi iniciada a geração de dados Estorno de Lançamento de Crédito - "
                                + "%s -> %s",
                        dataInicial.toString(), dataFinal.toString()),
                "SIM-AM - Estorno de Lançamento de Crédito iniciado",
                jobExecution, Optional.empty(),
                NotificationStatus.STARTED
        );
        // Storing null when there is no id keeps the entry key present. afterJob then hands
        // whatever is stored to getNotificacaoIdFromJobContext.
        jobExecution
                .getExecutionContext()
                .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }


    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils
                .dateToLocalDate(Objects
                        .requireNonNull(jobExecution.getJobParameters()
                                .getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils
                .dateToLocalDate(Objects
                        .requireNonNull(jobExecution.getJobParameters()
                                .getDate(DATA_FINAL)));
        // The id saved in beforeJob links the end message to the start message.
        Optional<UUID> notificacaoId =
                notificacaoService.getNotificacaoIdFromJobContext(jobExecution
                        .getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED produce a message. Other end states such as STOPPED send
        // nothing.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format("Os dados referentes ao Estorno de Lançamento de Crédito no "
                                    + "período %s -> %s foram gerados com sucesso.",
                            dataInicial.toString(), dataFinal.toString()),
                    "SIM-AM - Estorno de Lançamento de Crédito finalizado com sucesso",
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED
            );
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The failure message is fixed and does not include the date range.
            notificacaoService.send("Não foi possível gerar os dados.",
                    "Erro na geração de dados do SIM-AM - Estorno de Lançamento de Crédito",
                    jobExecution, notificacaoId, NotificationStatus.FAILED
            );
        }
    }
}
