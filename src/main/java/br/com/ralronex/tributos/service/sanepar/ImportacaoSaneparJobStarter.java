/*
 * Starts the Sanepar import batch job for one batch, passing the batch id, its type code and the
 * file id as job parameters. Every parameter here is identifying, including the current timestamp,
 * so each call creates a new job instance and repeated imports of the same batch are not rejected
 * as already complete.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;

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
public class ImportacaoSaneparJobStarter {
    private JobLauncher jobLauncher;
    private Job importacaoSaneparJob;

    public ImportacaoSaneparJobStarter(JobLauncher jobLauncher, @Qualifier("importacaoSaneparBatchJob") Job importacaoSaneparJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoSaneparJob = importacaoSaneparJob;
    }

    public JobExecution startJob(BaixaSanepar baixaSanepar) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The batch id and type code are passed explicitly as identifying so each job instance is
        // tied to one batch.
        jobParametersBuilder.addLong("idBaixa", baixaSanepar.getId(), true);
        jobParametersBuilder.addString("tipoBaixa", baixaSanepar.getTipo().getCodigo(), true);
        jobParametersBuilder.addLong("idArquivo", baixaSanepar.getIdArquivo());
        // The timestamp makes the parameter set unique per call; without it a second launch for
        // the same batch and file would reuse the finished instance and fail.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(importacaoSaneparJob, jobParametersBuilder.toJobParameters());
    }
}
