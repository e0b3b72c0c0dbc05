/*
 * Starts the Spring Batch job registered as importacaoArquivoPgfnBatchJob for one PGFN file. The
 * job parameters carry the PGFN file id, the underlying file id and the launch time. The
 * JobExecution is returned, and launcher exceptions are passed on to the caller.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;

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
public class ImportacaoArquivoPgfnJobStarter {

    private final JobLauncher jobLauncher;
    private final Job importacaoArquivoPgfnJob;

    public ImportacaoArquivoPgfnJobStarter(
            JobLauncher jobLauncher,
            @Qualifier("importacaoArquivoPgfnBatchJob") Job importacaoArquivoPgfnJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoArquivoPgfnJob = importacaoArquivoPgfnJob;
    }

    public JobExecution startJob(PgfnArquivo pgfnArquivo) throws
            JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException {

        var jobParametersBuilder = new JobParametersBuilder();
        // The third argument marks the PGFN file id as identifying, so it is part of the job
        // instance's identity.
        jobParametersBuilder.addLong("idArquivoPgfn", pgfnArquivo.getId(), true);
        jobParametersBuilder.addLong("idArquivo", pgfnArquivo.getIdArquivo());
        // addDate without a flag is identifying, so each launch gets distinct parameters and a new
        // job instance, even for a file already processed.
        jobParametersBuilder.addDate("date", new Date());
        return jobLauncher.run(importacaoArquivoPgfnJob, jobParametersBuilder.toJobParameters());
    }
}
