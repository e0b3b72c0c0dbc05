/*
 * Starts the Spring Batch job bound to verificacaoArquivoDassendaBatchJob for one DASSENDA file
 * id, returning the JobExecution from the injected JobLauncher and passing its exceptions to the
 * caller.
 */
package br.com.ralronex.tributos.service.supersimples.dassenda;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class VerificacaoArquivoDassendaJobStarter {

    private final JobLauncher jobLauncher;
    private final Job verificacaorquivoDassendaJob;

    public VerificacaoArquivoDassendaJobStarter(JobLauncher jobLauncher,
            @Qualifier("verificacaoArquivoDassendaBatchJob") Job verificacaoArquivoDassendaJob) {
        this.jobLauncher = jobLauncher;
        this.verificacaorquivoDassendaJob = verificacaoArquivoDassendaJob;
    }

    /**
     * Takes only the file id, unlike the import starter, which also passes the storage id. The
     * added date keeps the parameters distinct on each call, so the same file can be verified
     * again as a new job instance.
     */
    public JobExecution startJob(Long idArquivoDassenda)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {
        JobParametersBuilder jobParametersBuilder  = new JobParametersBuilder();
        jobParametersBuilder.addLong("idArquivoDassenda", idArquivoDassenda, true);
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(verificacaorquivoDassendaJob, jobParametersBuilder.toJobParameters());
    }
}
