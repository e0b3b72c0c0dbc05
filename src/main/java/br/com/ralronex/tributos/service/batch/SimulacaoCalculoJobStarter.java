/*
 * Launches the cálculo simulation job for one cálculo and a prebuilt cadastro filter string. It
 * refuses to start while a running execution of the simulation job or of the débito generation job
 * has the same idCalculo, the mirror of the check in GeracaoDebitoCalculoJobStarter. The cálculo
 * is loaded only to pass the code of its tipo de dívida to the job. That code goes alongside the
 * id, the filter and a timestamp.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.Calculo;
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
public class SimulacaoCalculoJobStarter {

    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job simulacaoCalculoBatchJob;
    private final CalculoService calculoService;

    public SimulacaoCalculoJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                      @Qualifier("simulacaoCalculoBatchJob") Job simulacaoCalculoBatchJob,
                                      CalculoService calculoService) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.simulacaoCalculoBatchJob = simulacaoCalculoBatchJob;
        this.calculoService = calculoService;
    }

    public JobExecution startJob(Long idCalculo, String filtroCadastroBuilt)
            throws JobParametersInvalidException,
            JobExecutionAlreadyRunningException,
            JobRestartException,
            JobInstanceAlreadyCompleteException {

        // The simulation check comes first, so a cálculo blocked by both job types reports the
        // simulation message.
        if (existsJobWithSameIdCalculo(idCalculo, JobType.SIMULACAO_CALCULO)) {
            throw new EloValidationException(String.format("A simulação do cálculo %d já está em processamento.", idCalculo));
        }

        if (existsJobWithSameIdCalculo(idCalculo, JobType.GERACAO_DEBITO_CALCULO)) {
            throw new EloValidationException(String.format("O cálculo %s já possui outra tarefa de geração de débitos em processamento.", idCalculo));
        }

        // Loaded only after both checks, so a rejected request makes no lookup.
        Calculo calculo = calculoService.findCalculoById(idCalculo);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        // The filter text is passed on unchanged, in whatever form the caller built it.
        jobParametersBuilder.addString("filtroCadastro", filtroCadastroBuilt);
        // The timestamp makes each launch a distinct job instance, so one cálculo can be simulated
        // repeatedly.
        jobParametersBuilder.addDate("data", new Date());
        jobParametersBuilder.addString("tipoDivida", calculo.getTipoDivida().getCodigo());

        return jobLauncher.run(simulacaoCalculoBatchJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * Same lookup as in GeracaoDebitoCalculoJobStarter: running executions of the given type whose
     * idCalculo parameter equals the argument.
     */
    private Boolean existsJobWithSameIdCalculo(Long idCalculo, JobType jobType) {
        return jobExplorer.findRunningJobExecutions(jobType.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return idCalculo.equals(parametroIdCalculo);
                });
    }
}
