/*
 * Drives the DASSENDA file's validation state and the user notifications around the verification
 * job. Before the step runs, it marks the validation as started, sends a STARTED notification and
 * stores the returned notification id as a string in the job execution context. After the job, it
 * reads that id back and, depending on the final status, marks the validation finished or finished
 * with error and sends a COMPLETED or FAILED notification linked to the first one.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.verificacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.dassenda.DassendaArquivoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
@Slf4j
public class VerificacaoArquivoDassendaJobListener extends JobExecutionListenerSupport {

    private final DassendaArquivoService dassendaArquivoService;
    private final NotificacaoService notificacaoService;

    /**
     * Execution context key that carries the STARTED notification id from beforeJob to afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        final var idArquivoDassenda = jobExecution.getJobParameters().getLong("idArquivoDassenda");

        dassendaArquivoService.iniciarValidacao(idArquivoDassenda);

        var notificacaoId = notificacaoService.send(
            String.format("Iniciada a verificação do arquivo DASSENDA %d.", idArquivoDassenda),
            null,
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED
        );
        // Stored as a string, or as null when send returned no id, so afterJob can rebuild the
        // UUID and attach the final notification to this one.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        final var idArquivoDassenda = jobExecution.getJobParameters().getLong("idArquivoDassenda");

        // The literal key equals ID_NOTIFICACAO; a missing or null entry yields an empty Optional,
        // so the final notification is sent without a link.
        final var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString("idNotificacao", null)).map(UUID::fromString);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            dassendaArquivoService.finalizarValidacao(idArquivoDassenda);

            notificacaoService.send(
                String.format("Finalizada a verificação do arquivo DASSENDA %d.", idArquivoDassenda),
                null,
                jobExecution,
                notificacaoId,
                NotificationStatus.COMPLETED
            );
        }

        // Only COMPLETED and FAILED are handled; any other final status, such as STOPPED, leaves
        // the validation state and the notifications unchanged.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            dassendaArquivoService.finalizarValidacaoComErro(idArquivoDassenda);

            notificacaoService.send(
                String.format("Ocorreu um erro na verificação do arquivo DASSENDA %d.", idArquivoDassenda),
                null,
                jobExecution,
                notificacaoId,
                NotificationStatus.FAILED
            );
        }
    }
}
