/*
 * Launches the debt-query batch job for a filter and refuses a second launch while an identical
 * filter is still running. startJob normalizes the filter for the first-load grouping and
 * serializes it to JSON. It compares that JSON with the "filtro" parameter of each running
 * CONSULTA_DEBITO execution. It then persists a ConsultaDebito record and hands its generated id,
 * the JSON filter, the entity and a timestamp to the launcher. The job receives only the record's
 * id, so the record is created before the launch.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.TipoConsultaDebito;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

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
public class ConsultaDebitoJobStarter {

  private final JobLauncher jobLauncher;
  private final JobExplorer jobExplorer;
  private final ObjectMapper objectMapper;
  private final Job consultaDebitoBatchJob;
  private final ConsultaDebitoBatchService consultaDebitoBatchService;

  public ConsultaDebitoJobStarter(
      JobLauncher jobLauncher,
      JobExplorer jobExplorer,
      @Qualifier("consultaDebitoBatchJob") Job consultaDebitoBatchJob,
      ObjectMapper objectMapper,
      ConsultaDebitoBatchService consultaDebitoBatchService) {
    this.jobLauncher = jobLauncher;
    this.jobExplorer = jobExplorer;
    this.consultaDebitoBatchJob = consultaDebitoBatchJob;
    this.objectMapper = objectMapper;
    this.consultaDebitoBatchService = consultaDebitoBatchService;
  }

  /**
   * Returns the launcher's JobExecution. A duplicate raises EloValidationException before anything
   * is persisted, and a serialization failure surfaces as JsonProcessingException.
   */
  public JobExecution startJob(FiltroConsultaDebitoDTO filtro)
      throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
          JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {

    // For the first-load analytic balance grouping, the query is forced to open debts with
    // surcharges calculated, whatever the caller sent; these fields are overwritten rather than
    // validated.
    if (ConsultaDebitoTipoAgrupamento.SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA.equals(
        filtro.getTipoAgrupamento())) {
      filtro.setDataReferencia(filtro.getDataReferencia());
      filtro.setCalcularAcrescimos(Boolean.TRUE);
      filtro.setTipoConsulta(TipoConsultaDebito.EM_ABERTO);
    }

    // Serialized after the first-load adjustments, so the duplicate check and the "filtro" job
    // parameter both carry the filter the job runs with.
    String filtroString = objectMapper.writeValueAsString(filtro);

    // Duplicates are found by exact string match on the serialized JSON, so filters that differ in
    // any serialized field count as different launches. Only executions the explorer reports as
    // running are compared, so finished ones never block.
    Boolean existsJob =
        jobExplorer
            .findRunningJobExecutions(JobType.CONSULTA_DEBITO.getTipo())
            .stream()
            .anyMatch(
                job -> filtroString.equals(job.getJobParameters().getString("filtro")));

    if (Boolean.TRUE.equals(existsJob)) {
      throw new EloValidationException("Já existe uma job com este parâmetro informado.");
    }

    // The record takes the normalized filter's date and grouping, today's date and the
    // authenticated user. requireNonNull stops the launch with a NullPointerException when no user
    // is resolved, before anything is persisted.
    ConsultaDebito consultaDebito = new ConsultaDebito();
    consultaDebito.setDataCriacao(LocalDate.now());
    consultaDebito.setDataReferencia(filtro.getDataReferencia());
    consultaDebito.setTipoAgrupamento(filtro.getTipoAgrupamento());
    consultaDebito.setUsuario(Objects.requireNonNull(SecurityUtils.getUserAise()));

    // The id is read from the entity that create returns, since the job reaches this record only
    // through the idConsulta parameter.
    ConsultaDebito consultaDebitoCreated = consultaDebitoBatchService.create(consultaDebito);

    JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
    jobParametersBuilder.addLong("idConsulta", consultaDebitoCreated.getId());
    jobParametersBuilder.addString("filtro", filtroString);
    jobParametersBuilder.addLong("entidade", filtro.getEntidade());
    // The current timestamp makes every launch's parameters unique, so the launcher creates a new
    // job instance instead of rejecting a repeat of an earlier filter as already complete.
    jobParametersBuilder.addDate("data", new Date());

    return jobLauncher.run(consultaDebitoBatchJob, jobParametersBuilder.toJobParameters());
  }
}
