/*
 * Launches the boleto registrado batch job for one cálculo. It first checks that no running
 * execution of that job type already carries the same idCalculo. The thread count comes from the
 * current tenant's threads.calculo attribute and defaults to 1. It is passed as a job parameter
 * together with a timestamp and the apenasComErro flag. The one-argument startJob is the same
 * launch with apenasComErro set to false.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.time.LocalDateTime;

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
public class BoletoRegistradoJobStarter {
    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job boletoRegistradoBatchJob;

    public BoletoRegistradoJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                      @Qualifier("boletoRegistradoBatchJob") Job boletoRegistradoBatchJob) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.boletoRegistradoBatchJob = boletoRegistradoBatchJob;
    }

    public JobExecution startJob(Long idCalculo) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {
        return startJob(idCalculo, false);
    }

    public JobExecution startJob(Long idCalculo, Boolean apenasComErro) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {
        // Only running executions fetched by the job name that JobType gives are scanned, and only
        // their idCalculo parameter is compared. Runs for other cálculos, and earlier finished
        // runs for this one, do not block.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.BOLETO_REGISTRADO.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return parametroIdCalculo.equals(idCalculo);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException(String.format("O processo de registro de boleto do cálculo %d já se encontra em processamento.", idCalculo));
        }

        // Example: a tenant attribute of "4" gives 4 threads, while no tenant or no attribute
        // falls back to "1", giving 1. A non-numeric attribute makes Long.parseLong throw
        // NumberFormatException before anything is launched.
        Long qtdThreads = Long.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant()).flatMap(tenant -> tenant.getAttribute("threads.calculo")).orElse("1"));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        // The current timestamp as text makes every launch a new job instance, so reprocessing the
        // same cálculo does not meet JobInstanceAlreadyCompleteException.
        jobParametersBuilder.addString("data", LocalDateTime.now().toString());
        jobParametersBuilder.addLong("threads", qtdThreads);
        // The flag travels as text: true gives "true", and a null Boolean becomes "null" through
        // String.valueOf.
        jobParametersBuilder.addString("apenasComErro", String.valueOf(apenasComErro));

        return jobLauncher.run(
                boletoRegistradoBatchJob,
                jobParametersBuilder.toJobParameters()
        );
    }
}
