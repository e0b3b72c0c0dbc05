/*
 * Sends user notifications through NotificacaoService when the job starts and when it ends.
 * beforeJob sends a started notice and stores its id as text in the job execution context under
 * idNotificacao. afterJob reads that value back so the completion or failure notice refers to the
 * same notification.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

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
public class EstornoDeducaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * Context key shared by beforeJob and afterJob; its value is null when send returned no id.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private final NotificacaoService notificacaoService;

    /**
     * dataInicial and dataFinal must be present; requireNonNull throws before any notification is
     * sent.
     */
    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        Optional<UUID> notificacaoId = notificacaoService.send(String.format("Foi iniciada a geração de dados de Dedução de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()),
                "SIM-AM - Estorno Dedução de Crédito iniciado",
                jobExecution, Optional.empty(), NotificationStatus.STARTED);


        // The UUID is stored as a String, and afterJob hands this stored value to
        // getNotificacaoIdFromJobContext.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED send a final notice; STOPPED or any other status sends none.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Os dados referentes aos Estornos de Deduções de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()),
                    "SIM-AM - EStorno Dedução de Crédito finalizado com sucesso", jobExecution, notificacaoId, NotificationStatus.COMPLETED);

        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Não foi possível gerar os dados.",
                    "Erro na geração de dados do SIM-AM - Estorno Dedução de Crédito", jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

}
