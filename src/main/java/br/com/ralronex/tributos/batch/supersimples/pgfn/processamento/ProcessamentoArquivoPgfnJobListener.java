/*
 * Brackets each PGFN processing run with status updates and notifications. beforeJob marks the
 * file as started, sends a STARTED notification and keeps that notification's id in the job
 * execution context. afterJob reads the id back, marks the file as finished or failed, and links
 * the closing notification to the first one.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.processamento;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ProcessamentoArquivoPgfnJobListener extends JobExecutionListenerSupport {

    private final PgfnArquivoService pgfnArquivoService;
    private final NotificacaoService notificacaoService;

    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");

        pgfnArquivoService.iniciarProcessamento(idArquivoPgfn);

        Optional<UUID> uuid = notificacaoService.send(
                String.format("Iniciada o processamento de geração de débitos do arquivo PGFN %d.", idArquivoPgfn),
                null, jobExecution, Optional.empty(), NotificationStatus.STARTED
        );

        // The id is stored as a string. When no id comes back, putting null leaves the key absent,
        // and afterJob's default of null covers that case.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, uuid.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");

        Optional<UUID> idNotificacao = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);

        // Only COMPLETED and FAILED are handled. A run that ends in another status, such as
        // STOPPED, neither updates the file nor sends a closing notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            pgfnArquivoService.finalizarProcessamento(idArquivoPgfn);
            notificacaoService.send(
                    String.format("Finalizada o processamento de geração de débitos do arquivo PGFN %d.", idArquivoPgfn),
                    null, jobExecution, idNotificacao, NotificationStatus.COMPLETED
            );
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            pgfnArquivoService.finalizarProcessamentoComErro(idArquivoPgfn);
            notificacaoService.send(
                    String.format("Ocorreu um erro no processamento de geração de débitos do arquivo PGFN %d.", idArquivoPgfn),
                    null, jobExecution, idNotificacao, NotificationStatus.FAILED
            );
        }
    }
}
