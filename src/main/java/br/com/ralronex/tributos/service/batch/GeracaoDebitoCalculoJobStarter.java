/*
 * Launches the job that generates débitos from a cálculo. It first checks that no running
 * execution of the débito generation job or of the cálculo simulation job refers to the same
 * idCalculo, so the two never run at once for one cálculo. It then updates the cálculo through
 * CalculoService. The job is launched with the cálculo id, the principal entidade from the
 * context, a thread count and a timestamp.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.ContextService;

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
import org.springframework.stereotype.Service;

@Service
public class GeracaoDebitoCalculoJobStarter {

    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job geracaoDebitoCalculoBatchJob;
    private final CalculoService calculoService;
    private final ContextService contextService;

    public GeracaoDebitoCalculoJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                          @Qualifier("geracaoDebitoCalculoBatchJob") Job geracaoDebitoCalculoBatchJob, CalculoService calculoService, ContextService contextService) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.geracaoDebitoCalculoBatchJob = geracaoDebitoCalculoBatchJob;
        this.calculoService = calculoService;
        this.contextService = contextService;
    }

    public JobExecution startJob(Long idCalculo) throws JobParametersInvalidException,
            JobExecutionAlreadyRunningException,
            JobRestartException,
            JobInstanceAlreadyCompleteException {


        if (existsJobWithSameIdCalculo(idCalculo, JobType.GERACAO_DEBITO_CALCULO)) {
            throw new EloValidationException(String.format("A geração de débitos do cálculo %d já está em processamento.", idCalculo));
        }

        // Both job types use the same idCalculo parameter; SimulacaoCalculoJobStarter makes the
        // mirror check against this job.
        if (existsJobWithSameIdCalculo(idCalculo, JobType.SIMULACAO_CALCULO)) {
            throw new EloValidationException(String.format("O cálculo %s já possui outra tarefa de simulação de cálculo em processamento.", idCalculo));
        }

        // Runs only after both checks pass, so a rejected request leaves the cálculo untouched.
        calculoService.updateCalculoParaGerarDebitos(idCalculo);

        Long entidade = contextService.getEntidadePrincipal();

        // Thread count lookup done the same way as in GeracaoBoletoEmLoteJobStarter.
        Long qtdThreads = java.lang.Long.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant())
                .flatMap(tenant -> tenant.getAttribute("threads.calculo")).orElse("1"));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("threads", qtdThreads);
        // The timestamp keeps each launch a new job instance, even for a cálculo that was
        // processed before.
        jobParametersBuilder.addDate("data", new Date());

        return jobLauncher.run(geracaoDebitoCalculoBatchJob, jobParametersBuilder.toJobParameters());
    }

    private Boolean existsJobWithSameIdCalculo(Long idCalculo, JobType jobType) {
        // Only running executions of the given job type are matched. Equals on the argument
        // returns false for executions without an idCalculo parameter.
        return jobExplorer.findRunningJobExecutions(jobType.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return idCalculo.equals(parametroIdCalculo);
                });
    }
}
