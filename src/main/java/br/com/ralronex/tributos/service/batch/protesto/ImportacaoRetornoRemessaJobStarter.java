/*
 * Launches the Spring Batch job that imports the return for a protest remittance, identified by
 * its id. Launch exceptions are not caught here; startJob declares them and leaves them to the
 * caller.
 */
package br.com.ralronex.tributos.service.batch.protesto;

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
public class ImportacaoRetornoRemessaJobStarter {

    private final JobLauncher jobLauncher;
    private final Job importacaoRetornoRemessaJob;

    public ImportacaoRetornoRemessaJobStarter(JobLauncher jobLauncher,
                                              @Qualifier("importacaoRetornoRemessaBatchJob") Job importacaoRetornoRemessaJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoRetornoRemessaJob = importacaoRetornoRemessaJob;
    }

    public JobExecution startJob(Long idProtestoRemessa) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The remittance id is passed as an identifying parameter, and the date added next is
        // identifying by default. Each call therefore creates a new job instance, even when the
        // same id was launched before.
        jobParametersBuilder.addLong("idProtestoRemessa", idProtestoRemessa, true);
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(importacaoRetornoRemessaJob, jobParametersBuilder.toJobParameters());
    }

}
