/*
 * Marks the DASSENDA file import as started before the job and as finished or failed afterwards,
 * sending a matching notification each time. The notification id returned at the start is kept in
 * the job execution context. The later completion or failure notification is then sent with that
 * same id.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.importacao;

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

@Component
@RequiredArgsConstructor
@Slf4j
public class ImportacaoArquivoDassendaJobListener extends JobExecutionListenerSupport {
    
    private final DassendaArquivoService dassendaArquivoService;
    private final NotificacaoService notificacaoService;
    /**
     * Execution-context key under which beforeJob stores the notification id as a string and
     * afterJob reads it back.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    
    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        
        var idArquivoDassenda = jobExecution.getJobParameters().getLong("idArquivoDassenda");
        dassendaArquivoService.iniciarImportacao(idArquivoDassenda);
        
        Optional<UUID> notificacaoId = notificacaoService.send(
                String.format("Iniciada a importação do arquivo DASSENDA %d.", idArquivoDassenda),
                null, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // Stores the id as a string, or null when send returned no id; in that case afterJob ends
        // up passing an empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }
    
    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        
        var idArquivoDassenda = jobExecution.getJobParameters().getLong("idArquivoDassenda");
        // getString with a null default returns null when the key is absent, and
        // Optional.ofNullable turns that into an empty id instead of failing on UUID parsing.
        var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            dassendaArquivoService.finalizarImportacao(idArquivoDassenda);
            notificacaoService.send(
                    String.format("Finalizada a importação do arquivo DASSENDA %d.", idArquivoDassenda),
                    null, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
        // Only COMPLETED and FAILED are handled here. Any other final status, such as STOPPED,
        // leaves the import record and the notifications untouched.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            dassendaArquivoService.finalizarImportacaoComErro(idArquivoDassenda);
            notificacaoService.send(String.format("Ocorreu um erro na importação do arquivo DASSENDA %d.", idArquivoDassenda),
                    null, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
    
}
