/*
 * Launches the carnê generation batch job for one cálculo. startJob refuses when a running
 * execution of that job type carries the same idCalculo. It then reads the tenant's thread count,
 * loads the cálculo's inconsistency view and has CalculoLoteImpressaoItemService validate it. Only
 * after these steps does it build the parameters and run the job. The parameters carry the cálculo
 * id, a timestamp, the only-carnês-with-error flag, the model code for unregistered bloquetos and
 * the thread count.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.JobType;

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
public class CalculoGeracaoCarneJobStarter {
    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job calculoGeracaoCarneBatchJob;
    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;
    private final CalculoService calculoService;

    public CalculoGeracaoCarneJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                         @Qualifier("calculoGeracaoCarneBatchJob") Job calculoGeracaoCarneBatchJob,
                                         CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
                                         CalculoService calculoService) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.calculoGeracaoCarneBatchJob = calculoGeracaoCarneBatchJob;
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
        this.calculoService = calculoService;
    }

    public JobExecution startJob(Long idCalculo, Boolean processarApenasCarneComErro, Long codigoModeloBloquetoSemRegistro) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {
        // Duplicate detection looks only at running executions and compares only idCalculo, so
        // different cálculos may generate carnês at the same time.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.CALCULO_GERACAO_CARNE.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return parametroIdCalculo.equals(idCalculo);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException(String.format("A geração de carnê do cálculo %d já se encontra em processamento.", idCalculo));
        }

        // The count comes from the tenant's threads.calculo attribute: "8" gives 8 threads, and no
        // tenant or no attribute gives 1.
        Long qtdThreads = Long.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant()).flatMap(tenant -> tenant.getAttribute("threads.calculo")).orElse("1"));

        CalculoInconsistenciasDTO calculo = calculoService.findCalculoInconsistenciasById(idCalculo);

        // Validation comes after the duplicate check and before any parameter is built, so a
        // rejected cálculo launches nothing.
        calculoLoteImpressaoItemService.validaGeracaoCarneBatch(calculo);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        // The timestamp makes every launch a new job instance, allowing a cálculo to be generated
        // again after a completed run.
        jobParametersBuilder.addDate("data", new Date());
        // The flag is stored as text, so a null Boolean becomes the string "null".
        jobParametersBuilder.addString("processarApenasCarneComErro", String.valueOf(processarApenasCarneComErro));
        jobParametersBuilder.addLong("codigoModeloBloquetoSemRegistro", codigoModeloBloquetoSemRegistro);
        jobParametersBuilder.addLong("threads", qtdThreads);

        // The returned execution reports the run's status to the caller, and the job reads all of
        // its settings from the parameters built above.
        return jobLauncher.run(
                calculoGeracaoCarneBatchJob,
                jobParametersBuilder.toJobParameters()
        );
    }
}
