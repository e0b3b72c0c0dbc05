/*
 * Launches the mass-edit job for a filter and an edit type. startJob refuses an empty field list,
 * serializes the filter, and rejects the request if a running mass-edit execution has an equal
 * type and filter. It then lets EdicaoEmMassaImobiliarioService validate the fields and launches
 * with the JSON filter, the type text and a timestamp. The duplicate check deserializes each
 * running execution's stored "filtro" and "tipo", so the values written here are what later checks
 * read back.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.service.edicaoemmassa.EdicaoEmMassaImobiliarioService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EdicaoEmMassaJobStarter {

  private final JobExplorer jobExplorer;
  private final Job edicaoEmMassaBatchJob;
  private final JobLauncher jobLauncher;
  private final ObjectMapper objectMapper;
  private final EdicaoEmMassaImobiliarioService edicaoEmMassaImobiliarioService;

  public JobExecution startJob(EdicaoEmMassaFiltroDTO filtro, TipoEdicaoEmMassa tipo)
      throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
          JobParametersInvalidException, JobRestartException, JsonProcessingException {

    if (filtro.getCamposValues().isEmpty()) {
      throw new EloValidationException("Nenhum campo foi informado para a alteração em massa.");
    }
    // Serialization runs first, so a filter that cannot be written as JSON fails before any
    // running job is queried.
    String filtroString = objectMapper.writeValueAsString(filtro);

    // The duplicate check runs before the field validation, so a request matching a running job is
    // refused without calling the imobiliário service.
    validateExisteJobComMesmosParametros(filtro, tipo);

    edicaoEmMassaImobiliarioService.validateCamposParaEdicao(filtro);

    JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
    jobParametersBuilder.addString("filtro", filtroString);
    jobParametersBuilder.addString("tipo", tipo.toString());
    jobParametersBuilder.addDate("data", new Date());

    return jobLauncher.run(edicaoEmMassaBatchJob, jobParametersBuilder.toJobParameters());
  }

  protected void validateExisteJobComMesmosParametros(
      EdicaoEmMassaFiltroDTO filtro, TipoEdicaoEmMassa tipo) {
    // Stored filters are deserialized and compared with the DTO's equals rather than by their JSON
    // text.
    boolean existeJobComMesmosParametros =
        jobExplorer
            .findRunningJobExecutions(JobType.EDICAO_EM_MASSA.getTipo())
            .stream()
            .anyMatch(
                jobExecution -> {
                  try {
                    String parametroTipoString =
                        jobExecution.getJobParameters().getString("tipo");
                    String parametroFiltroString =
                        jobExecution.getJobParameters().getString("filtro");

                    EdicaoEmMassaFiltroDTO parametroFiltro =
                        objectMapper.readValue(
                            parametroFiltroString, EdicaoEmMassaFiltroDTO.class);
                    TipoEdicaoEmMassa parametroTipo = TipoEdicaoEmMassa.valueOf(parametroTipoString);
                    // Type and filter must both match, so the same filter with another edit type
                    // is not treated as a duplicate.
                    return parametroTipo.equals(tipo) && parametroFiltro.equals(filtro);
                  } catch (JsonProcessingException e) {
                    throw new EloValidationException(
                        "Erro ao converter JSON em um objeto. " + e.getMessage());
                  }
                });

    if (existeJobComMesmosParametros) {
      throw new EloValidationException(
          "Já existe um job de alteração em massa em execução com os mesmos parâmetros.");
    }
  }
}
