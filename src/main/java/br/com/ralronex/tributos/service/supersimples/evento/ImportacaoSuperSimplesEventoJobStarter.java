/*
 * Launches the Spring Batch job that imports a Super Simples event file, passing the ids of the
 * event record and of its stored file as job parameters. The job bean is the one registered as
 * "importacaoSuperSimplesEventoBatchJob". The launcher's outcome, or any of its launch exceptions,
 * goes straight back to the caller.
 */
package br.com.ralronex.tributos.service.supersimples.evento;

import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;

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
public class ImportacaoSuperSimplesEventoJobStarter {

    private JobLauncher jobLauncher;
    private Job importacaoSuperSimplesEventoJob;

    public ImportacaoSuperSimplesEventoJobStarter(JobLauncher jobLauncher,
                                                  @Qualifier("importacaoSuperSimplesEventoBatchJob")
                                                  Job importacaoSuperSimplesEventoJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoSuperSimplesEventoJob = importacaoSuperSimplesEventoJob;
    }

    public JobExecution startJob(SuperSimplesArquivoEvento superSimplesArquivoEventor)
            throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException {
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The third argument marks this id as an identifying parameter, so it takes part in
        // telling one job instance from another.
        jobParametersBuilder.addLong("idArquivoEvento", superSimplesArquivoEventor.getId(), true);
        // The job reads this storage id to fetch the uploaded file's content.
        jobParametersBuilder.addLong("idArquivo", superSimplesArquivoEventor.getIdArquivo());
        // The two-argument addDate marks the value as identifying, so each launch carries a new
        // timestamp. This gives a distinct job instance even for an event id that was already
        // imported, so Spring Batch does not reject the run as already complete.
        jobParametersBuilder.addDate("date", new Date());

        return jobLauncher.run(importacaoSuperSimplesEventoJob, jobParametersBuilder.toJobParameters());
    }
}
