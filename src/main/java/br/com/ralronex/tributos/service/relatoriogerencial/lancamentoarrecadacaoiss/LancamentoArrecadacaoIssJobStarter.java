/*
 * Starts the Spring Batch job registered under the qualifier lancamentoArrecadacaoIssBatchJob for
 * one exercicio and mes, scoped to the principal entidade read from ContextService at call time.
 * startJob builds the job parameters, hands them to the JobLauncher and returns the JobExecution
 * it produces. Launch exceptions propagate unchanged to the caller.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacaoiss;

import br.com.ralronex.tributos.service.ContextService;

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
public class LancamentoArrecadacaoIssJobStarter {

    private final JobLauncher jobLauncher;

    private final Job lancamentoArrecadacaoIssJob;
    private final ContextService contextService;

    public LancamentoArrecadacaoIssJobStarter(JobLauncher jobLauncher, @Qualifier("lancamentoArrecadacaoIssBatchJob") Job lancamentoArrecadacaoIssJob, ContextService contextService) {
        this.jobLauncher = jobLauncher;
        this.lancamentoArrecadacaoIssJob = lancamentoArrecadacaoIssJob;
        this.contextService = contextService;
    }

    public JobExecution startJob(Long exercicio, Long mes) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        var entidade = contextService.getEntidadePrincipal();
        var jobParametersBuilder = new JobParametersBuilder();
        // entidade, exercicio and mes are added as identifying parameters (third argument true),
        // so together they take part in identifying the job instance.
        jobParametersBuilder.addLong("entidade", entidade, true);
        jobParametersBuilder.addLong("exercicio", exercicio, true);
        jobParametersBuilder.addLong("mes", mes, true);
        // The current timestamp is added as an identifying parameter by the builder's default, so
        // each call creates a distinct job instance even when entidade, exercicio and mes repeat.
        // Without it, rerunning a completed month would raise JobInstanceAlreadyCompleteException.
        jobParametersBuilder.addDate("date", new Date());
        return jobLauncher.run(lancamentoArrecadacaoIssJob, jobParametersBuilder.toJobParameters());
    }
}
