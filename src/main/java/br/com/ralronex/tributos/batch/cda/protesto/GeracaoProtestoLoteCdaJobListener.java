/*
 * Brackets each run of the job with notifications and, at the end, records the outcome on the
 * lote. beforeJob sends a started notification and stores its id in the job execution context;
 * afterJob reads it back, so the finished or failed notification refers to the same one. Only
 * COMPLETED and FAILED runs send anything afterwards. Other end statuses, such as STOPPED, leave
 * the lote and the notifications untouched.
 */
package br.com.ralronex.tributos.batch.cda.protesto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;
import br.com.ralronex.tributos.service.GeracaoProtestoErroService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class GeracaoProtestoLoteCdaJobListener extends JobExecutionListenerSupport {
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final GeracaoProtestoErroService geracaoProtestoErroService;
    private final NotificacaoService notificacaoService;
    private final LoteCdaService loteCdaService;
    protected StepExecution stepExecution;

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
        // idLote may be null if the launch omitted it; the format strings below then print null in
        // place of the number.
        Long idLote = jobParameters.getLong("idLote");
        // A missing id leaves the end notification without an earlier id. UUID.fromString throws on a
        // malformed value. That would stop afterJob before any situation update or notification.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
            .map(UUID::fromString);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // Errors are looked up for this job execution. Any error found marks the lote
            // ERRO_PROTESTO; otherwise it becomes PROTESTO_GERADO.
            List<GeracaoProtestoErro> erros = geracaoProtestoErroService.findByBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
            if (CollectionUtils.isNotEmpty(erros)) {
                loteCdaService.updateSituacaoLoteProtesto(SituacaoLoteCda.ERRO_PROTESTO, idLote);
            } else {
                loteCdaService.updateSituacaoLoteProtesto(SituacaoLoteCda.PROTESTO_GERADO,  idLote);
            }

            // The completed notification passes the start notification's id, which is empty if
            // beforeJob stored null.
            notificacaoService.send(
                "Geração de protesto a partir do lote de dívida ativa - finalizado",
                String.format("Foi finalizada rotina de Geração protesto a partir do lote de dívida ativa %d", idLote),
                jobExecution,
                notificacaoId,
                NotificationStatus.COMPLETED
            );
        }

        // A failed run sends only the failure notification; this listener does not change the lote
        // situation in that case.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                "Geração de protesto a partir do lote de dívida ativa - falha",
                String.format("Falha na rotina de Geração protesto a partir do lote de dívida ativa %d", idLote),
                jobExecution,
                notificacaoId,
                NotificationStatus.FAILED
            );
        }
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        JobParameters jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
        Long idLote = jobParameters.getLong("idLote");

        // The start notification goes out with no earlier id. send returns the id to reuse, or
        // empty.
        Optional<UUID> notificacaoId = notificacaoService.send(
            "Geração de protesto a partir do lote de dívida ativa - iniciado",
            String.format("Foi iniciada rotina de Geração protesto a partir do lote de dívida ativa %d", idLote),
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED
        );
        // Guarda no contexto do job execution o ID da notificação enviada no início.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }
}
