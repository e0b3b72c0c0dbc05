/*
 * Launches the Sanepar processing batch job for one batch id, but first refuses if a verification
 * run or another processing run for the same batch is still executing. Both checks ask JobExplorer
 * for the running executions of a job name taken from JobType and compare each execution's
 * "idBaixa" parameter with the requested id. A match raises EloValidationException with a
 * user-facing message, so the job launcher is never reached.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDateTime;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ProcessamentoSaneparJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job processamentoSaneparJob;

    public ProcessamentoSaneparJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer, @Qualifier("processamentoSaneparBatchJob") Job processamentoSaneparJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.processamentoSaneparJob = processamentoSaneparJob;
    }

    public JobExecution startJob(Long idBaixaSanepar) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        validate(idBaixaSanepar);
        final JobParametersBuilder parametersBuilder = new JobParametersBuilder();
        parametersBuilder.addLong("idBaixa", idBaixaSanepar);
        // The timestamp string makes every launch a distinct job instance, so the same batch can
        // be reprocessed once earlier runs have finished.
        parametersBuilder.addString("when", LocalDateTime.now().toString());

        return jobLauncher.run(processamentoSaneparJob, parametersBuilder.toJobParameters());
    }

    private void validate(Long idBaixaSanepar) {
        // The verification check runs first, so when both kinds of job are running for this batch
        // the user sees the verification message.
        validaSeTemVerificacaoExecutando(idBaixaSanepar);
        validaSeTemJobRodandoComParametro(idBaixaSanepar);
    }

    /**
     * Executions without an "idBaixa" parameter return null and never match; the requested id must
     * be non-null, because equals is called on it.
     */
    private void validaSeTemJobRodandoComParametro(Long idBaixa) {
        boolean exists = jobExplorer
            .findRunningJobExecutions(JobType.PROCESSAMENTO_ARQUIVO_BAIXA_SANEPAR.getTipo())
            .stream()
            .anyMatch(jobExecution -> {
                java.lang.Long idBaixaParameterRunning = jobExecution.getJobParameters().getLong("idBaixa");
                return idBaixa.equals(idBaixaParameterRunning);
            });

        if (exists) {
            // Raised as a validation error, so the caller gets a message rather than a second
            // concurrent run on the same batch.
            throw new EloValidationException("Esse lote já está sendo processado");
        }
    }

    /**
     * Processing must wait for verification of the imported items, presumably because both work on
     * the same batch items; only a verification for this same batch id blocks it.
     */
    private void validaSeTemVerificacaoExecutando(Long idBaixa) {
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.VERIFICACAO_ARQUIVO_BAIXA_SANEPAR.getTipo())
            .stream()
            .anyMatch(jobExecution -> {
                java.lang.Long idBaixaParameterRunning = jobExecution.getJobParameters().getLong("idBaixa");
                return idBaixa.equals(idBaixaParameterRunning);
            });

        if (exists) {
            throw new EloValidationException("Não será possível processar os itens pois está sendo executado a a verificação dos itens importados");
        }
    }
}
