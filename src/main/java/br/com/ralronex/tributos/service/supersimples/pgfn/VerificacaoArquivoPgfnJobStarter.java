/*
 * Launches the Spring Batch job that verifies a PGFN file, identified by its record ID, and
 * refuses to start while a verification or processing execution for the same ID is running. Each
 * check lists the running executions of one job type from the JobExplorer and matches their
 * idArquivoPgfn parameter against the requested ID.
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
public class VerificacaoArquivoPgfnJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job verificacaorquivoPgfnJob;

    public VerificacaoArquivoPgfnJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer, @Qualifier("verificacaoArquivoPgfnBatchJob") Job verificacaoArquivoPgfnJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.verificacaorquivoPgfnJob = verificacaoArquivoPgfnJob;
    }

    /**
     * Any EloValidationException from validate stops the launch; otherwise the launcher's own
     * Spring Batch exceptions reach the caller.
     */
    public JobExecution startJob(Long idArquivoPgfn) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        validate(idArquivoPgfn);
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idArquivoPgfn", idArquivoPgfn, true);
        // The launch time joins the file ID as an identifying parameter, giving each call its own
        // job instance, so a file can be verified again after a completed run.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(verificacaorquivoPgfnJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * The order matters only for the message: a running verification is reported ahead of a
     * running processing job.
     */
    private void validate(Long idArquivoPgfn) {
        validaSeTemVerificacaoExecutando(idArquivoPgfn);
        validaSeTemProcessamentoExecutando(idArquivoPgfn);
    }

    private void validaSeTemVerificacaoExecutando(Long idArquivoPgfn) {
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.VERIFICACAO_ARQUIVO_PGFN.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long idArquivoPgfnRunning = jobExecution.getJobParameters().getLong("idArquivoPgfn");
                    return idArquivoPgfn.equals(idArquivoPgfnRunning);
                });
        if (exists) {
            throw new EloValidationException("Esse arquivo já está sendo verificado");
        }
    }

    private void validaSeTemProcessamentoExecutando(Long idArquivoPgfn) {
        // Blocks verification while the same file is being processed; for example, a processing
        // run with idArquivoPgfn 42 stops verification of 42 but not of 43.
        boolean exists = jobExplorer.findRunningJobExecutions(JobType.PROCESSAMENTO_ARQUIVO_PGFN.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long idArquivoPgfnRunning = jobExecution.getJobParameters().getLong("idArquivoPgfn");
                    return idArquivoPgfn.equals(idArquivoPgfnRunning);
                });
        if (exists) {
            throw new EloValidationException("Esse arquivo já está processando para gerar debito");
        }
    }

}
