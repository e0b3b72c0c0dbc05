/*
 * Keeps the generation record's situation and a user notification in step with the job's
 * lifecycle. Before the job it marks the generation EM_ANDAMENTO, sends a started notification and
 * stores that notification's id in the job execution context under idNotificacao. After the job it
 * reads the id back and passes it to the final send call. Only the COMPLETED and FAILED statuses
 * are handled, so any other final status leaves the situation set before the job unchanged.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamento;
import br.com.ralronex.tributos.service.GeracaoEstornoParcelamentoEmLoteService;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteBatchListener extends JobExecutionListenerSupport {

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final GeracaoEstornoParcelamentoEmLoteService geracaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long idGeracao = jobExecution.getJobParameters().getLong("idGeracao");
        // This runs before any item is read, so the generation shows as in progress for the whole
        // run.
        geracaoService.atualizarSituacao(idGeracao, SituacaoGeracaoEstornoParcelamento.EM_ANDAMENTO);

        var notificacaoId = notificacaoService.send(
                "Estorno de parcelamento em lote iniciado.",
                String.format("O estorno de parcelamento em lote com código %d foi iniciado.", idGeracao),
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED
        );
        // The id is stored as a string, or as null when send returned no id, so afterJob can
        // recover it from the same execution context.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idGeracao = jobExecution.getJobParameters().getLong("idGeracao");
        // Reads back the value beforeJob put in the execution context, so the final notification
        // refers to the one sent at start.
        var notificacaoId = notificacaoService.getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // A COMPLETED job can still hold failed items, because each failing item is skipped
        // instead of failing the step. The per-item errors decide between ERRO and CONCLUIDO, and
        // a run that has errors is notified as FAILED.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            boolean temErros = geracaoService.temItensComErro(idGeracao);
            SituacaoGeracaoEstornoParcelamento situacao = temErros
                    ? SituacaoGeracaoEstornoParcelamento.ERRO
                    : SituacaoGeracaoEstornoParcelamento.CONCLUIDO;
            geracaoService.atualizarSituacao(idGeracao, situacao);

            notificacaoService.send(
                    temErros
                            ? "Estorno de parcelamento em lote finalizado com erros."
                            : "Estorno de parcelamento em lote finalizado.",
                    temErros
                            ? String.format("O estorno de parcelamento em lote com código %d foi finalizado, mas alguns itens falharam.", idGeracao)
                            : String.format("O estorno de parcelamento em lote com código %d foi finalizado com sucesso.", idGeracao),
                    jobExecution,
                    notificacaoId,
                    temErros ? NotificationStatus.FAILED : NotificationStatus.COMPLETED
            );
        }

        // A job that ended FAILED marks the whole generation ERRO without looking at per-item
        // results.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            geracaoService.atualizarSituacao(idGeracao, SituacaoGeracaoEstornoParcelamento.ERRO);
            notificacaoService.send(
                    "Estorno de parcelamento em lote falhou.",
                    String.format("O estorno de parcelamento em lote com código %d foi finalizado com erro.", idGeracao),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED
            );
        }
    }
}
