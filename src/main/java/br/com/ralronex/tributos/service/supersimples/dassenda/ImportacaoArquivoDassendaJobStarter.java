/*
 * Starts the Spring Batch job bound to importacaoArquivoDassendaBatchJob for one saved DASSENDA
 * file. startJob builds the parameters from the record and passes them to the injected
 * JobLauncher. It returns the resulting JobExecution, and launcher and repository exceptions go
 * straight to the caller.
 */
package br.com.ralronex.tributos.service.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;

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
public class ImportacaoArquivoDassendaJobStarter {

    private final JobLauncher jobLauncher;
    private final Job importacaoArquivoDassendaJob;

    public ImportacaoArquivoDassendaJobStarter(JobLauncher jobLauncher,
            @Qualifier("importacaoArquivoDassendaBatchJob") Job importacaoArquivoDassendaJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoArquivoDassendaJob = importacaoArquivoDassendaJob;
    }

    /**
     * idArquivoDassenda is an identifying parameter, and idArquivo carries the storage id set
     * during upload. The current date makes each call's parameters unique, so launching the same
     * file again starts a new job instance instead of failing as already complete.
     */
    public JobExecution startJob(DassendaArquivo dassendaArquivo) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException {
        JobParametersBuilder jobParametersBuilder  = new JobParametersBuilder();
        jobParametersBuilder.addLong("idArquivoDassenda", dassendaArquivo.getId(), true);
        jobParametersBuilder.addLong("idArquivo", dassendaArquivo.getIdArquivo());
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(importacaoArquivoDassendaJob, jobParametersBuilder.toJobParameters());
    }
}
