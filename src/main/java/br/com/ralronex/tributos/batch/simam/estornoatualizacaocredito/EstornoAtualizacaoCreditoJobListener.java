/*
 * Sends a start notification and a final notification around the batch job that generates credit
 * adjustment reversal data for one entity and date range. beforeJob reads the job parameters,
 * sends a STARTED notification and stores the returned notification id in the job execution
 * context under "idNotificacao". afterJob reads that id back, so its COMPLETED or FAILED
 * notification is sent against the same notification as the start message. Any other final status
 * sends nothing.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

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

@Component
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class EstornoAtualizacaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ESTORNO_ATUALIZACAO_CREDITO = "SIM-AM - Estorno Atualização Crédito - ";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // A missing parameter throws NullPointerException here, before any notification is sent.
        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        final Optional<UUID> notificacaoId = notificacaoService.send(ESTORNO_ATUALIZACAO_CREDITO,
                String.format("Iniciada a geração de dados de Estorno Atualização de Crédito para a entidade %s - %s -> %s", entidade, dataInicial.toString(), dataFinal.toString()),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // The id is stored as a String, or as null when send returned an empty Optional. afterJob
        // recovers it under the same key, which is why the key constant is shared.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        // The same non-null check as in beforeJob runs again here, because the success message
        // needs the entity number.
        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        final Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED produce a message. For example, a STOPPED or ABANDONED
        // execution ends without a final notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(ESTORNO_ATUALIZACAO_CREDITO + "finalizado com sucesso",
                    String.format("Os dados referentes a estorno atualização de crédito da entidade %d foram gerados com sucesso.", entidade),
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The failure message is fixed text with no entity or dates. It is still attached to
            // the start notification through notificacaoId.
            notificacaoService.send("Erro na geração de dados do SIM-AM - Estorno Atualização Crédito - ",
                    "Não foi possível gerar os dados.",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
