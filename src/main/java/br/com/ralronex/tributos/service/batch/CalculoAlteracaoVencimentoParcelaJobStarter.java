/*
 * Launches the batch job that changes the due dates of a cálculo's parcelas. It rejects the
 * request when a running execution of that job type already has the same idCalculo. Otherwise it
 * serialises the whole list of parcela changes to JSON with the injected ObjectMapper. That JSON
 * is passed as a job parameter alongside idCalculo and a timestamp.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;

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
public class CalculoAlteracaoVencimentoParcelaJobStarter {
    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job calculoAlteracaoVencimentoParcelaBatchJob;
    private final ObjectMapper objectMapper;

    public CalculoAlteracaoVencimentoParcelaJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                                       @Qualifier("calculoAlteracaoVencimentoParcelaBatchJob") Job calculoAlteracaoVencimentoParcelaBatchJob,
                                                       ObjectMapper objectMapper) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.calculoAlteracaoVencimentoParcelaBatchJob = calculoAlteracaoVencimentoParcelaBatchJob;
        this.objectMapper = objectMapper;
    }

    public JobExecution startJob(Long idCalculo, List<AlteracaoVencimentoParcelaDTO> parcelas) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {
        // Only executions that are still running count, so a finished or failed earlier run for
        // the same cálculo does not stop a new one, while a run for a different cálculo never
        // conflicts.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return parametroIdCalculo.equals(idCalculo);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException(String.format("A alteração de vencimento das parcelas do cálculo %d já se encontra em processamento.", idCalculo));
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        // The whole list travels as one string parameter, so the job must read it back from JSON.
        // writeValueAsString may throw JsonProcessingException, declared by startJob, and it does
        // so before any launch. An empty list serialises to "[]".
        jobParametersBuilder.addString("parcelasJson", objectMapper.writeValueAsString(parcelas));
        // The timestamp makes each launch its own job instance, so two requests with the same
        // cálculo and identical parcelas still produce separate runs.
        jobParametersBuilder.addDate("data", new Date());

        return jobLauncher.run(
                calculoAlteracaoVencimentoParcelaBatchJob,
                jobParametersBuilder.toJobParameters()
        );
    }
}
