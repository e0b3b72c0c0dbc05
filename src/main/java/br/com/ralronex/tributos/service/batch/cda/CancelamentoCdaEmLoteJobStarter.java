/*
 * Launches the bulk CDA cancellation job, either for a whole lot or for an explicit list of CDA
 * ids. The lot path is chosen whenever a lot id is present. Each path first rejects the request
 * when a running execution of this job type already has the same lot, or shares any CDA id with
 * the request. It then builds parameters with the target document situation, its observation and
 * the current date, and launches through executarJob. The CDA ids travel as a JSON array string,
 * written and read back with the injected ObjectMapper so that running executions can be compared
 * id by id.
 */
package br.com.ralronex.tributos.service.batch.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.cda.CancelamentoCdaEmLoteDTO;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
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
public class CancelamentoCdaEmLoteJobStarter {

  private final JobLauncher jobLauncher;
  private final JobExplorer jobExplorer;
  private final Job cancelamentoCdaEmLoteBatchJob;
  private final LoteCdaService loteCdaService;
  private final ObjectMapper objectMapper;

  public CancelamentoCdaEmLoteJobStarter(
      JobLauncher jobLauncher,
      JobExplorer jobExplorer,
      @Qualifier("cancelamentoCdaEmLoteBatchJob") Job cancelamentoCdaEmLoteBatchJob,
      LoteCdaService loteCdaService, ObjectMapper objectMapper) {
    this.jobLauncher = jobLauncher;
    this.jobExplorer = jobExplorer;
    this.cancelamentoCdaEmLoteBatchJob = cancelamentoCdaEmLoteBatchJob;
    this.loteCdaService = loteCdaService;
    this.objectMapper = objectMapper;
  }

  /**
   * The lot id takes precedence: when both a lot and ids are sent, the ids are ignored. situacao
   * must not be null, because both paths read its situation id.
   */
  public JobExecution startJob(CancelamentoCdaEmLoteDTO dto) {
    SituacaoDocumentoDTO situacao = dto.getSituacao();
    if (Objects.nonNull(dto.getIdLote())) {
      Long idLote = dto.getIdLote();
      return runByIdLote(idLote, situacao);
    } else {
      List<Long> idsCda = dto.getIdsCda();
      return runByIdsCda(idsCda, situacao);
    }
  }

  private JobExecution runByIdLote(Long idLote, SituacaoDocumentoDTO situacao) {
    // The duplicate-run check comes before the lot lookup. Both throw validation errors before any
    // parameter is built.
    validaSeExisteJobEmExecucaoParaMesmoLote(idLote);
    validaLoteExiste(idLote);
    // The Date parameter makes a later request for the same lot a new job instance instead of a
    // completed one.
    JobParameters params = new JobParametersBuilder()
        .addLong("idLote", idLote)
        .addLong("idSituacaoDocumento", situacao.getSituacao().getId())
        .addString("observacao", situacao.getObservacao())
        .addDate("data", new Date())
        .toJobParameters();
    return executarJob(params);
  }

  /**
   * Both paths share this launch step. Each of the four checked launch exceptions becomes an
   * EloValidationException with its own message, so callers need no throws clause.
   */
  private JobExecution executarJob(JobParameters params) {
    try {
      return this.jobLauncher.run(this.cancelamentoCdaEmLoteBatchJob, params);
    } catch (JobExecutionAlreadyRunningException e) {
      throw new EloValidationException("Job Cancelamento CDA em Lote já está sendo executado");
    } catch (JobRestartException e) {
      throw new EloValidationException("Não foi possível reiniciar o Job Cancelamento CDA em Lote");
    } catch (JobParametersInvalidException e) {
      throw new EloValidationException(
          "Parâmetros para o Job Cancelamento CDA em Lote estão inválidos. Verifique!");
    } catch (JobInstanceAlreadyCompleteException e) {
      throw new EloValidationException(
          "Não é possível reiniciar o Job Cancelamento CDA em Lote, pois foi concluído com sucesso");
    }
  }

  private JobExecution runByIdsCda(List<Long> idsCda, SituacaoDocumentoDTO situacao) {
    // Null and empty lists are rejected the same way, before any running execution is queried.
    if (Objects.isNull(idsCda) || idsCda.isEmpty()) {
      throw new EloValidationException("Nenhuma CDA selecionada para cancelamento");
    }
    validaSeExisteJobEmExecucaoParaIdsCda(idsCda);
    try {
      // The ids are serialised as a JSON array, e.g. [4, 8] becomes "[4,8]", the format
      // parseIdsCdaEmExecucao reads back.
      JobParameters params = new JobParametersBuilder()
          .addString("idsCda", objectMapper.writeValueAsString(idsCda))
          .addLong("idSituacaoDocumento", situacao.getSituacao().getId())
          .addString("observacao", situacao.getObservacao())
          .addDate("data", new Date())
          .toJobParameters();
      return executarJob(params);
    } catch (JsonProcessingException e) {
      throw new EloValidationException("Erro ao serializar lista de CDAs para cancelamento");
    }
  }

  private void validaSeExisteJobEmExecucaoParaIdsCda(List<Long> idsCda) {
    // Gathers the ids of every running execution started by list; lot runs, whose idsCda is null,
    // are skipped. It returns the first stored id that is also requested. For example, a run
    // holding [4, 8] and a request for [8, 9] yield 8.
    Optional<Long> idCdaConflitante = this.jobExplorer.findRunningJobExecutions(
            JobType.CANCELAMENTO_CDA_EM_LOTE.getTipo())
        .stream()
        .map(job -> job.getJobParameters().getString("idsCda"))
        .filter(Objects::nonNull)
        .flatMap(idsCdaJson -> parseIdsCdaEmExecucao(idsCdaJson).stream())
        .filter(idsCda::contains)
        .findFirst();
    if (idCdaConflitante.isPresent()) {
      throw new EloValidationException(
          String.format("A CDA com id: %d já está sendo processada em outro job.", idCdaConflitante.get()));
    }
  }

  /**
   * An unparsable stored value gives an empty list, so that execution counts as having no
   * conflicting ids and does not fail the request.
   */
  private List<Long> parseIdsCdaEmExecucao(String idsCdaJson) {
    try {
      return objectMapper.readValue(idsCdaJson, new TypeReference<List<Long>>() {
      });
    } catch (JsonProcessingException e) {
      return List.of();
    }
  }

  /**
   * For a list run, getLong returns null and idLote.equals(null) is false, so only lot runs with
   * the same id are matched here.
   */
  private void validaSeExisteJobEmExecucaoParaMesmoLote(Long idLote) {
    // execuções iniciadas por lista de CDAs não possuem o parâmetro idLote
    boolean existeJobEmExecucao = this.jobExplorer.findRunningJobExecutions(
            JobType.CANCELAMENTO_CDA_EM_LOTE.getTipo())
        .stream()
        .anyMatch(job -> idLote.equals(job.getJobParameters().getLong("idLote")));
    if (existeJobEmExecucao) {
      throw new EloValidationException("Já existe um job com estes parâmetros.");
    }
  }

  private void validaLoteExiste(Long idLote) {
    // A null result from findOne becomes a not-found validation error that includes the lot id.
    LoteCda loteCda = this.loteCdaService.findOne(idLote);
    if (Objects.isNull(loteCda)) {
      throw new EloValidationException(
          String.format("Lote de CDA com id: %d não foi encontrado!", idLote));
    }
  }

}
