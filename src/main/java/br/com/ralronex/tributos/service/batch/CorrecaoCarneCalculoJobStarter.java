/*
 * Launches the carnê correction job for one calculation id. It refuses when a running execution of
 * that job already has the same idCalculo; otherwise it passes the id and a launch timestamp to
 * the launcher.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.core.JsonProcessingException;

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
public class CorrecaoCarneCalculoJobStarter {

  private final JobLauncher jobLauncher;
  private final JobExplorer jobExplorer;
  private final Job correcaoCarneCalculoJob;

  public CorrecaoCarneCalculoJobStarter(
      JobLauncher jobLauncher,
      JobExplorer jobExplorer,
      @Qualifier("correcaoCarneCalculoJob") Job correcaoCarneCalculoJob) {
    this.jobLauncher = jobLauncher;
    this.jobExplorer = jobExplorer;
    this.correcaoCarneCalculoJob = correcaoCarneCalculoJob;
  }

  public JobExecution startJob(Long idCalculo)
      throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
          JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {

    // The comparison covers only executions the explorer still reports as running. Executions that
    // have ended, however they ended, do not block a new launch for the same calculation.
    boolean existeJobNaoFinalizadoComMesmoFiltro =
        jobExplorer
            .findRunningJobExecutions(JobType.CORRECAO_CARNE_CALCULO.getTipo())
            .stream()
            .anyMatch(
                job -> {
                  Long idParametro = job.getJobParameters().getLong("idCalculo");
                  // The caller's id is the receiver of equals, so idCalculo must be non-null here.
                  return idCalculo.equals(idParametro);
                });

    if (existeJobNaoFinalizadoComMesmoFiltro) {
      throw new EloValidationException("Já existe uma job com estes parâmetros.");
    }

    JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
    jobParametersBuilder.addLong("idCalculo", idCalculo);
    // The current time under "date" makes each launch's parameters distinct, so the same idCalculo
    // can run again after an earlier execution completed.
    jobParametersBuilder.addDate("date", new Date());

    return jobLauncher.run(correcaoCarneCalculoJob, jobParametersBuilder.toJobParameters());
  }
}
