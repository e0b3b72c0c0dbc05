/*
 * Wraps the import job with status changes and notifications, and chains the next job on success.
 * beforeJob marks the solicitação as importing, sends a STARTED notification and stores its id in
 * the job execution context. afterJob reads that id back, so the COMPLETED or FAILED notification
 * refers to the same notification. After a COMPLETED run it also creates an INICIAL varredura and
 * starts the processing job for it.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.importacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.supersimples.ProcessamentoSuperSimplesJobStarter;
import br.com.ralronex.tributos.service.supersimples.SuperSimplesSolicitacaoService;
import br.com.ralronex.tributos.service.supersimples.SuperSimplesSolicitacaoVarreduraService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ImportacaoSuperSimplesJobListener extends JobExecutionListenerSupport {

    private final SuperSimplesSolicitacaoService superSimplesSolicitacaoService;
    private final SuperSimplesSolicitacaoVarreduraService superSimplesSolicitacaoVarreduraService;
    private final ProcessamentoSuperSimplesJobStarter processamentoSuperSimplesJobStarter;
    /**
     * Execution-context key under which the notification id travels as a String from beforeJob to
     * afterJob.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        final Long idSolicitacao = jobExecution.getJobParameters().getLong("idSolicitacao");
        this.superSimplesSolicitacaoService.iniciarImportacao(idSolicitacao);
        Optional<UUID> notificacaoId = this.notificacaoService.send("Iniciada a importação do arquivo do Super Simples " + idSolicitacao + ".",
                null, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // The UUID is stored as text, or null when send returned an empty Optional. afterJob
        // converts it back and passes Optional.empty() when it is absent.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idSolicitacao = jobExecution.getJobParameters().getLong("idSolicitacao");
        // String.valueOf accepts whatever object the context holds. A value that is not UUID text
        // makes UUID.fromString throw IllegalArgumentException here.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(id -> UUID.fromString(String.valueOf(id)));
        // Only COMPLETED and FAILED are handled. Any other final status, such as STOPPED, leaves
        // the solicitação and the notification untouched.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            this.superSimplesSolicitacaoService.finalizarImportacaoSucesso(idSolicitacao);
            this.notificacaoService.send("Finalizada a importação do arquivo do Super Simples " + idSolicitacao + ".",
                    null, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
            // The follow-up job starts only after the solicitação is marked successful and the
            // notification is sent. Its checked launch exceptions are rethrown unchecked, so
            // afterJob fails instead of returning.
            try {
                this.gerarArquivoVedadosInicial(idSolicitacao);
            } catch (JobInstanceAlreadyCompleteException | JobExecutionAlreadyRunningException |
                     JobParametersInvalidException | JobRestartException e) {
                throw new RuntimeException(e);
            }

        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            this.superSimplesSolicitacaoService.finalizarImportacaoErro(idSolicitacao);
            this.notificacaoService.send("Ocorreu um erro na importação do arquivo do Super Simples " + idSolicitacao + ".",
                    null, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    private void gerarArquivoVedadosInicial(Long idSolicitacao) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The varredura is created for the user returned by SecurityUtils.getUserAise, with type
        // INICIAL, then handed to the starter that launches the processing job.
        SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura = this.superSimplesSolicitacaoVarreduraService
                .createVarredura(idSolicitacao, SecurityUtils.getUserAise(), TipoOperacaoSuperSimplesSolicitacao.INICIAL);
        processamentoSuperSimplesJobStarter.startJob(superSimplesSolicitacaoVarredura);
    }
}
