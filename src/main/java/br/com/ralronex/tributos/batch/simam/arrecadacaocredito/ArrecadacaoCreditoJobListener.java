/*
 * Sends notifications around each run of the credit collection job: beforeJob announces the start
 * with the job's date range and remembers the returned notification id in the job execution
 * context, and afterJob reads that id back so the success or failure message is linked to the same
 * notification. Both methods require the dataInicial and dataFinal date parameters.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.simam.ArrecadacaoCreditoService;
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

@RequiredArgsConstructor
@Component
public class ArrecadacaoCreditoJobListener extends JobExecutionListenerSupport {
    private static final String PREFIXO = "SIM-AM - Arrecadação de Crédito - ";

    private static final String ENTIDADE = "entidade";

    private static final String DATA_INICIAL = "dataInicial";

    private static final String DATA_FINAL = "dataFinal";

    private static final String JOB_TYPE = "jobType";

    private static final String ARRECADACAO_CREDITO = JobType.SIMAM_ARRECADACAO_CREDITO.getTipo();

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
 
    private final ArrecadacaoCreditoService arrecadacaoCreditoService;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // requireNonNull makes a missing dataInicial or dataFinal parameter fail with a
        // NullPointerException before any notification is sent.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));

        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        var notificacaoId =  notificacaoService.send(String.format("Foi iniciada a geração de dados de Arrecadação de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()),
                "SIM-AM - Arrecadação de Crédito - iniciado",
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);

        // The id is stored as a string, or null when send returned no id; afterJob passes this raw
        // value to getNotificacaoIdFromJobContext, so both sides must agree on this format.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));

        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Read back from the execution context written in beforeJob; when that value was null,
        // whatever Optional the service returns is passed unchanged to the final send.
        Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED produce a final notification; any other end status, such as
        // STOPPED, leaves the start notification without a follow-up.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Os dados referentes a Arrecadação de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()),
                    "SIM-AM - Arrecadação de Crédito - finalizado com sucesso",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }

        // Unlike the success message, the failure message carries no date range, so the period
        // must be read from the job parameters.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Não foi possível gerar os dados.",
                    "Erro na geração de dados do SIM-AM - Arrecadação de Crédito",
                    jobExecution ,
                    notificacaoId,
                    NotificationStatus.FAILED);
        }
    }
}
