/*
 * Brackets each run of the CDA item/installment update job with a panel notification and a history
 * record. beforeJob sends a "started" notification, saves its id in the execution context, and
 * starts a history entry keyed by the job execution id using the job parameters. afterJob reads
 * the id back and, for COMPLETED or FAILED only, sends the final notification and closes the
 * history as success or failure. Other end statuses send nothing and leave the history open.
 */
package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.documento.cda.OrigemAtualizacaoItens;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.documento.cda.AtualizaItensParcelasCdaHistoricoService;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AtualizaItensParcelasCdaBatchListener extends JobExecutionListenerSupport {

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final AtualizaItensParcelasCdaHistoricoService historicoService;

    @Override
    public void beforeJob(@NotNull JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // No earlier notification exists, so Optional.empty() is passed. The returned id, if any,
        // links the later send.
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Atualização de itens/parcelas CDA iniciada.",
                "A atualização de itens/parcelas das CDAs foi iniciada.",
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);

        // Saved as a String, or null if send returned no id.
        jobExecution.getExecutionContext()
                .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));

        // valueOf needs the parameter to match an OrigemAtualizacaoItens constant name exactly, or
        // it throws IllegalArgumentException before the history is started.
        OrigemAtualizacaoItens origemAtualizacao = OrigemAtualizacaoItens.valueOf(
                jobExecution.getJobParameters().getString("origemAtualizacao"));
        Long idLote = jobExecution.getJobParameters().getLong("idLote");
        String idsDocumentos = jobExecution.getJobParameters().getString("idsDocumentos");
        String dataReferenciaStr = jobExecution.getJobParameters().getString("dataReferencia");
        // Expects ISO format, for example "2024-01-31". Without the parameter, the current date is
        // used.
        LocalDate dataReferencia = dataReferenciaStr != null ? LocalDate.parse(dataReferenciaStr) : LocalDate.now();
        String usuario = SecurityUtils.getUserAise();

        // The history entry is keyed by the job execution id, which is the same id that finalizar
        // uses in afterJob.
        historicoService.iniciar(jobExecution.getId(), origemAtualizacao, idLote, usuario, dataReferencia, idsDocumentos);
    }

    @Override
    public void afterJob(@NotNull JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Optional<UUID> notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(
                jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // This branch also runs when the pre-process step ends with DOCUMENTO_SEM_ITENS, because
        // that exit ends the job as COMPLETED. In that case the history is still closed as a
        // success.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Atualização de itens/parcelas CDA concluída.",
                    "A atualização de itens/parcelas das CDAs foi concluída com sucesso.",
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
            historicoService.finalizar(jobExecution.getId(), true);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Atualização de itens/parcelas CDA falhou.",
                    "A atualização de itens/parcelas das CDAs foi finalizada com erro.",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
            historicoService.finalizar(jobExecution.getId(), false);
        }
    }

}
