/*
 * Brackets the verification job with status changes on the PGFN file and with user notifications.
 * beforeJob marks the file as under validation, sends a STARTED notification and keeps its id in
 * the job's execution context. afterJob reads that id back and, depending on the final status,
 * marks the file finished or finished with error, then sends the matching notification with that
 * id.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.verificacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoService;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@AllArgsConstructor
public class VerificacaoArquivoPgfnJobListener extends JobExecutionListenerSupport {

    private final PgfnArquivoService pgfnArquivoService;
    private final NotificacaoService notificacaoService;

    /**
     * Execution-context key shared by beforeJob and afterJob for the notification id.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");
        pgfnArquivoService.iniciarValidacao(idArquivoPgfn);

        Optional<UUID> notificacaoId = notificacaoService.send(String.format("Iniciada a verificação do arquivo PGFN %d.", idArquivoPgfn), null, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // Stored as a string, or as null when send returned no id, so afterJob can tie its final
        // notification to this one.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idArquivoPgfn = jobExecution.getJobParameters().getLong("idArquivoPgfn");
        // The id is empty when beforeJob stored no id string under ID_NOTIFICACAO.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);

        // Only COMPLETED and FAILED are handled; any other final status, such as STOPPED, leaves
        // the file and the notifications unchanged.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            pgfnArquivoService.finalizarValidacao(idArquivoPgfn);
            notificacaoService.send(String.format("Finalizada a verificação do arquivo PGFN %d.", idArquivoPgfn), null, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            pgfnArquivoService.finalizarValidacaoComErro(idArquivoPgfn);
            notificacaoService.send(String.format("Ocorreu um erro na verificação do arquivo PGFN %d.", idArquivoPgfn), null, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
