/*
 * Tracks the import state of a Super Simples event file and notifies users around the import job.
 * Before the job runs, it marks the import as started, sends a STARTED notification and keeps the
 * returned id as a string in the job execution context under ID_NOTIFICACAO. After the job, it
 * reads that id back and, for COMPLETED or FAILED, records success or error on the file and sends
 * a final notification linked to the first one.
 */
package br.com.ralronex.tributos.batch.supersimples.evento.importacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.evento.SuperSimplesArquivoEventoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ImportacaoSuperSimplesEventoJobListener extends JobExecutionListenerSupport {

    private final SuperSimplesArquivoEventoService superSimplesArquivoEventoService;
    private final NotificacaoService notificacaoService;

    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        final var idArquivoEvento = jobExecution.getJobParameters().getLong("idArquivoEvento");

        superSimplesArquivoEventoService.iniciarImportacao(idArquivoEvento);

        var notificacaoId = notificacaoService.send(
            String.format("Iniciada a importação do arquivo de evento do Super Simples %d.", idArquivoEvento),
            null,
            jobExecution,
            Optional.empty(),
            NotificationStatus.STARTED
        );
        // Null is stored when no notification id came back, and afterJob turns that into an empty
        // Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        final var idArquivoEvento = jobExecution.getJobParameters().getLong("idArquivoEvento");

        // Rebuilds the UUID stored by beforeJob; with no stored value, the final notification goes
        // out without a link to the STARTED one.
        final var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            superSimplesArquivoEventoService.finalizarImportacaoSucesso(idArquivoEvento);

            notificacaoService.send(
                String.format("Finalizada a importação do arquivo de evento do Super Simples %d.", idArquivoEvento),
                null,
                jobExecution,
                notificacaoId,
                NotificationStatus.COMPLETED
            );
        }

        // Statuses other than COMPLETED and FAILED, such as STOPPED, update neither the file nor
        // the notification.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            superSimplesArquivoEventoService.finalizarImportacaoErro(idArquivoEvento);

            notificacaoService.send(
                String.format("Ocorreu um erro na importação do arquivo de evento do Super Simples %d.", idArquivoEvento),
                null,
                jobExecution,
                notificacaoId,
                NotificationStatus.FAILED
            );

        }
    }
}
