/*
 * Job-level hooks around the import. Before the job, the listener starts the import for the baixa,
 * sends a STARTED notification and keeps the returned notification id as text in the job execution
 * context. After the job, it reads that id back, so the closing notification refers to the same
 * one. A COMPLETED job finalizes the import and a FAILED job clears the hash; any other final
 * status triggers neither.
 */
package br.com.ralronex.tributos.batch.sanepar.importacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.sanepar.BaixaSaneparService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ImportacaoSaneparJobListener extends JobExecutionListenerSupport {

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final BaixaSaneparService baixaSaneparService;
    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idBaixa = jobExecution.getJobParameters().getLong("idBaixa");
        baixaSaneparService.iniciarImportacao(idBaixa);

        Optional<UUID> notificacaoId = notificacaoService.send(String.format("Iniciada a importação do arquivo de baixa da Sanepar %d.", idBaixa),
                null,
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED);

        // The id is stored as a String, and it is null when send returned no id. afterJob then
        // turns a missing value into Optional.empty.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idBaixa = jobExecution.getJobParameters().getLong("idBaixa");

        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);

        // Only COMPLETED and FAILED are handled, so a job that ends STOPPED or in another status
        // sends no final notification and leaves the baixa untouched.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            baixaSaneparService.finalizarImportacao(idBaixa);
            notificacaoService.send(String.format("Finalizada a importação da baixa da Sanepar %d.", idBaixa), null, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            baixaSaneparService.limparHash(idBaixa);
            notificacaoService.send(String.format("Ocorreu um erro na importação da baixa da Sanepar %d.", idBaixa), null, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

}
