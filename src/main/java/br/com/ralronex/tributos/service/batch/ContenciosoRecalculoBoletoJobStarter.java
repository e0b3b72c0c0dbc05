/*
 * Launches the job that generates boletos or carnês for one contencioso, after rejecting the
 * request when a running execution of that job already carries the same idContencioso. The debt
 * and payment-method id lists go in as JSON strings and the carnê flag as text. A zip file name
 * stamped with the contencioso and the current minute is computed here and passed as nomeArquivo,
 * along with a launch timestamp.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
public class ContenciosoRecalculoBoletoJobStarter {

  private final JobExplorer jobExplorer;
  private final JobLauncher jobLauncher;
  private final Job contenciosoRecalculoBoletoBatchJob;
  private final ObjectMapper objectMapper;

  public ContenciosoRecalculoBoletoJobStarter(
      JobExplorer jobExplorer,
      JobLauncher jobLauncher,
      @Qualifier("contenciosoRecalculoBoletoBatchJob") Job contenciosoRecalculoBoletoBatchJob,
      ObjectMapper objectMapper) {
    this.jobExplorer = jobExplorer;
    this.jobLauncher = jobLauncher;
    this.contenciosoRecalculoBoletoBatchJob = contenciosoRecalculoBoletoBatchJob;
    this.objectMapper = objectMapper;
  }

  public JobExecution startJob(
      Long idContencioso,
      List<Long> debitosRecalculo,
      List<Long> formasDePagamento,
      Boolean gerarCarne)
      throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
          JobRestartException, JobInstanceAlreadyCompleteException, IOException {

    // Only idContencioso is compared, so a second request for the same contencioso is refused even
    // with different debts, payment methods or carnê flag. The recalculation job runs under
    // another JobType and is not checked here.
    boolean existeJobComMesmosParametros =
        jobExplorer
            .findRunningJobExecutions(JobType.CONTENCIOSO_RECALCULO_BOLETO.getTipo())
            .stream()
            .anyMatch(
                jobExecution -> {
                  Long id = jobExecution.getJobParameters().getLong("idContencioso");
                  return id.equals(idContencioso);
                });

    if (existeJobComMesmosParametros) {
      throw new EloValidationException(
          String.format(
              "Já existe uma geração de boleto/carnê para o contencioso %d.", idContencioso));
    }

    JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
    jobParametersBuilder.addLong("idContencioso", idContencioso);
    // Both id lists are encoded as JSON arrays; for example, ids 10 and 11 become the string
    // [10,11].
    jobParametersBuilder.addString(
        "debitosRecalculo", objectMapper.writeValueAsString(debitosRecalculo));
    jobParametersBuilder.addString(
        "formasDePagamento", objectMapper.writeValueAsString(formasDePagamento));
    // gerarCarne must be non-null; it is stored as the text "true" or "false".
    jobParametersBuilder.addString("gerarCarne", gerarCarne.toString());
    // The name joins the contencioso id with the local time down to the minute. For example, id 42
    // gives "boleto-carne-42-", then twelve digits for year, month, day, hour and minute, then
    // ".zip".
    String nomeArquivo =
        String.format(
            "boleto-carne-%d-%s.zip",
            idContencioso,
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
    jobParametersBuilder.addString("nomeArquivo", nomeArquivo);

    // The launch timestamp keeps each parameter set unique, so repeated requests for the same
    // contencioso create new job instances once the earlier one stops running.
    jobParametersBuilder.addDate("data", new Date());

    return jobLauncher.run(
        contenciosoRecalculoBoletoBatchJob, jobParametersBuilder.toJobParameters());
  }
}
