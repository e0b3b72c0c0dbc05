/*
 * Launches the Spring Batch job that processes a PGFN file, identified by its record ID, after
 * making sure no verification or processing job for that same file is running. Each check asks the
 * JobExplorer for running executions of one job type and compares their idArquivoPgfn parameter
 * with the requested ID, failing with a validation error on a match.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;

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
public class ProcessamentoArquivoPgfnJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job processamentorquivoPgfnJob;

    public ProcessamentoArquivoPgfnJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer, @Qualifier("processamentoArquivoPgfnBatchJob") Job processamentoArquivoPgfnJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.processamentorquivoPgfnJob = processamentoArquivoPgfnJob;
    }

    /**
     * The checks run before the parameters are built, so a clash throws before anything is
     * launched; Spring Batch exceptions from the launcher propagate to the caller.
     */
    public JobExecution startJob(Long idArquivoPgfn) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        validate(idArquivoPgfn);
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idArquivoPgfn", idArquivoPgfn, true);
        // Both parameters are identifying, so the current timestamp makes each launch a new job
        // instance; without it, a second run for a file whose earlier run completed would be
        // refused as an already complete instance.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(processamentorquivoPgfnJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * Verification is checked before processing, so when both are running for the same file, the
     * verification message is the one reported.
     */
    private void validate(Long idArquivoPgfn) {
        validaSeTemVerificacaoExecutando(idArquivoPgfn);
        validaSeTemProcessamentoExecutando(idArquivoPgfn);
    }

    private void validaSeTemVerificacaoExecutando(Long idArquivoPgfn) {
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.VERIFICACAO_ARQUIVO_PGFN.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    // Executions started without this parameter yield null here and never match.
                    Long idArquivoPgfnRunning = jobExecution.getJobParameters().getLong("idArquivoPgfn");
                    return idArquivoPgfn.equals(idArquivoPgfnRunning);
                });
        if (exists) {
            throw new EloValidationException("Esse arquivo já está sendo verificado");
        }
    }

    private void validaSeTemProcessamentoExecutando(Long idArquivoPgfn) {
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.PROCESSAMENTO_ARQUIVO_PGFN.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long idArquivoPgfnRunning = jobExecution.getJobParameters().getLong("idArquivoPgfn");
                    return idArquivoPgfn.equals(idArquivoPgfnRunning);
                });
        if (exists) {
            throw new EloValidationException("Esse arquivo já está processando para gerar débitos");
        }
    }

}
