/*
 * Sends a notification when the import job starts and another when it ends as COMPLETED or FAILED,
 * each naming the file from the nomeArquivo parameter. beforeJob keeps the id returned by the
 * start notification in the job's execution context under idNotificacao. afterJob reads that id
 * back so the closing notification refers to the same one.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.importacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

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
public class ImportacaoArquivoDebitoAutomaticoJobListener extends JobExecutionListenerSupport {

    private final NotificacaoService notificacaoService;
    private static final String ID_NOTIFICACAO = "idNotificacao";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        var nomeArquivo = jobExecution.getJobParameters().getString("nomeArquivo");
        var notificacaoId = notificacaoService.send(String.format("Iniciada a importação do arquivo de Débito Automático %s.", nomeArquivo), null, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // The id is stored in its string form so it can be parsed back with UUID.fromString in
        // afterJob.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        var nomeArquivo = jobExecution.getJobParameters().getString("nomeArquivo");
        // The id stored by beforeJob may be missing, in which case the closing notification is sent
        // without an id.
        var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO)).map(Object::toString).map(UUID::fromString);
        // A status such as STOPPED matches neither check, so no closing notification is sent for
        // it.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Finalizada a importação do arquivo de Débito Automático %s.", nomeArquivo), null, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(String.format("Ocorreu um erro na importação do arquivo de Débito Automático %s.", nomeArquivo), null, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }

    }

}
