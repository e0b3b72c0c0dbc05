/*
 * Launches the Super Simples import batch job for one request. The job is chosen through the
 * importacaoSuperSimplesBatchJob qualifier. startJob passes the request id, the file id and the
 * launch time as job parameters and returns the resulting JobExecution.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;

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
public class ImportacaoSuperSimplesJobStarter {

    private JobLauncher jobLauncher;
    private Job importacaoSuperSimplesJob;

    public ImportacaoSuperSimplesJobStarter(JobLauncher jobLauncher,
                                            @Qualifier("importacaoSuperSimplesBatchJob") Job importacaoSuperSimplesJob) {
        this.jobLauncher = jobLauncher;
        this.importacaoSuperSimplesJob = importacaoSuperSimplesJob;
    }

    public JobExecution startJob(final SuperSimplesSolicitacao superSimplesSolicitacao)
            throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException,
            JobParametersInvalidException,
            JobRestartException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // idSolicitacao is explicitly identifying. The overloads used for idArquivo and date are
        // identifying by default, so all three parameters define the job instance.
        jobParametersBuilder.addLong("idSolicitacao", superSimplesSolicitacao.getId(), true);
        jobParametersBuilder.addLong("idArquivo", superSimplesSolicitacao.getIdArquivo());
        // Because the current time is an identifying parameter, relaunching for the same request
        // and file forms a new job instance instead of reusing a completed one.
        jobParametersBuilder.addDate("date", new Date());

        // The checked exceptions the launcher can throw are passed unchanged to the caller.
        return jobLauncher.run(importacaoSuperSimplesJob, jobParametersBuilder.toJobParameters());
    }
}
