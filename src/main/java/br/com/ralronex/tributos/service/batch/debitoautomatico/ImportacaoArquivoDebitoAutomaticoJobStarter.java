/*
 * Launches the automatic-debit file import job for one stored file, passing its id and name
 * together with the launch time as job parameters.
 */
package br.com.ralronex.tributos.service.batch.debitoautomatico;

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
public class ImportacaoArquivoDebitoAutomaticoJobStarter {

    private final JobLauncher jobLauncher;
    private final Job importacaoArquivoDebitoAutomaticoBatchJob;

    /**
     * The qualifier selects the job bean by name when several Job beans exist.
     */
    public ImportacaoArquivoDebitoAutomaticoJobStarter(JobLauncher jobLauncher,
            @Qualifier("importacaoArquivoDebitoAutomaticoBatchJob") Job importacaoArquivoDebitoAutomaticoBatchJob) {

        this.jobLauncher = jobLauncher;
        this.importacaoArquivoDebitoAutomaticoBatchJob = importacaoArquivoDebitoAutomaticoBatchJob;
    }

    /**
     * Each call launches a run, and the Spring Batch exceptions declared here come straight from
     * JobLauncher.run.
     */
    public JobExecution startJob(Long idArquivo, String nomeArquivo) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idArquivo", idArquivo);
        jobParametersBuilder.addString("nomeArquivo", nomeArquivo);
        // The current time under "date" makes two imports of the same idArquivo and nomeArquivo
        // separate job instances instead of a rerun of a completed one.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(importacaoArquivoDebitoAutomaticoBatchJob, jobParametersBuilder.toJobParameters());
    }
}
