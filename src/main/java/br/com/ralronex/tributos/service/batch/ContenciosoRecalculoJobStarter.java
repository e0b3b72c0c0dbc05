/*
 * Launches the recalculation batch job for one contencioso, refusing it while a running execution
 * of the same job already carries that idContencioso. The exercise and debt ids go in as long
 * parameters and the list of debts to recalculate as one JSON string under "debitos". A launch
 * timestamp is added so each run is a new job instance.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoDebitoDTO;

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
public class ContenciosoRecalculoJobStarter {

  private final JobExplorer jobExplorer;
  private final JobLauncher jobLauncher;
  private final Job contenciosoRecalculoBatchJob;
  private final ObjectMapper objectMapper;

  public ContenciosoRecalculoJobStarter(
      JobExplorer jobExplorer,
      JobLauncher jobLauncher,
      @Qualifier("contenciosoRecalculoBatchJob") Job contenciosoRecalculoBatchJob,
      ObjectMapper objectMapper) {
    this.jobExplorer = jobExplorer;
    this.jobLauncher = jobLauncher;
    this.contenciosoRecalculoBatchJob = contenciosoRecalculoBatchJob;
    this.objectMapper = objectMapper;
  }

  public JobExecution startJob(
      Long idContencioso,
      Long exercicio,
      Long idDivida,
      List<ContenciosoRecalculoDebitoDTO> debitosParaRecalculo)
      throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
          JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {

    // Only idContencioso is compared; exercise, debt and the debt list are ignored. So any second
    // recalculation of a contencioso is refused until the first is no longer reported as running.
    // Boleto generation uses a different JobType and does not block this job.
    boolean existeJobComMesmosParametros =
        jobExplorer
            .findRunningJobExecutions(JobType.CONTENCIOSO_RECALCULO.getTipo())
            .stream()
            .anyMatch(
                jobExecution -> {
                  Long id = jobExecution.getJobParameters().getLong("idContencioso");
                  return id.equals(idContencioso);
                });

    if (existeJobComMesmosParametros) {
      throw new EloValidationException(
          String.format(
              "Já existe um recálculo em processamento para o contencioso %d.", idContencioso));
    }

    JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
    jobParametersBuilder.addLong("idContencioso", idContencioso);
    jobParametersBuilder.addLong("exercicio", exercicio);
    jobParametersBuilder.addLong("idDivida", idDivida);
    // The whole DTO list is serialized with the injected ObjectMapper's configuration, and that
    // JSON is exactly what the job receives. A serialization failure aborts before launch as
    // JsonProcessingException.
    jobParametersBuilder.addString("debitos", objectMapper.writeValueAsString(debitosParaRecalculo));
    jobParametersBuilder.addDate("data", new Date());

    // Launcher exceptions propagate unchanged to the caller, together with the JobExecution
    // contract of the other starters.
    return jobLauncher.run(contenciosoRecalculoBatchJob, jobParametersBuilder.toJobParameters());
  }
}
