/*
 * Starts the discount job for a lote, exercise and entity. startJob runs three steps in order. It
 * asks the repository whether the lote has any item eligible for a discount. It builds the
 * parameters, which reads the deduction-reason id from the entity-exercise parameters. It compares
 * them with every running execution, ignoring the "data" timestamp, and only then launches.
 * Validation failures arrive as EloValidationException, while any failure inside the launcher
 * becomes a 502 ResponseStatusException.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteConcederDescontoDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@Slf4j
public class DescontoBaixaAutomaticaJobStarter {

  private final JobLauncher launcher;
  private final JobExplorer explorer;
  private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
  private final Job job;
  private final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository;

  public DescontoBaixaAutomaticaJobStarter(
      JobLauncher launcher,
      JobExplorer explorer,
      ParametroEntidadeExercicioService parametroEntidadeExercicioService,
      @Qualifier("descontoBaixaAutomaticaDetalheJob") Job job,
      BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository) {
    this.launcher = launcher;
    this.explorer = explorer;
    this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
    this.job = job;
    this.baixaAutomaticaDetalheRepository = baixaAutomaticaDetalheRepository;
  }

  /**
   * Parameters are built before the duplicate check because the check compares complete parameter
   * sets. So the motivoDeducaoId lookup runs, and can fail, even when a duplicate would have been
   * rejected.
   */
  public JobExecution startJob(PagamentoLoteConcederDescontoDTO dto) {
    validaSeTemItensParaAplicarDesconto(dto);

    JobParameters parameters = mountJobParameters(dto);
    validarSeTemJobRodandoComMesmosParametros(parameters);
    return start(parameters);
  }

  /**
   * The repository decides from entity, exercise and lote; false stops the request before any
   * parameter lookup or job query.
   */
  private void validaSeTemItensParaAplicarDesconto(PagamentoLoteConcederDescontoDTO dto) {
    boolean canExecute =
        baixaAutomaticaDetalheRepository.podeAplicarDesconto(
            dto.getEntidade(), dto.getExercicio(), dto.getLote());

    if (!canExecute) {
      throw new EloValidationException("Não existe item para conceder desconto");
    }
  }

  /**
   * Catching Exception covers the launcher's checked exceptions and anything unchecked. The cause
   * is logged with its stack trace, and the client sees only a generic BAD_GATEWAY message.
   */
  private JobExecution start(JobParameters parameters) {
    try {
      return launcher.run(job, parameters);
    } catch (Exception e) {
      log.error(
          "Não foi possível concluir a execução do job CONCEDER_DESCONTO_BAIXA_AUTOMATICA", e);
      throw new ResponseStatusException(
          HttpStatus.BAD_GATEWAY, "Não foi possível concluir a execução do job");
    }
  }

  /**
   * Each running execution of the CONCEDER_DESCONTO_BAIXA_AUTOMATICA job is checked in turn, and
   * the first match throws. An empty set of running executions lets the launch proceed.
   */
  private void validarSeTemJobRodandoComMesmosParametros(JobParameters newJobParameters) {
    final Set<JobExecution> runningJobExecutions =
        explorer.findRunningJobExecutions(JobType.CONCEDER_DESCONTO_BAIXA_AUTOMATICA.getTipo());
    final List<JobParameters> jobParameters =
        runningJobExecutions.stream().map(JobExecution::getJobParameters).collect(Collectors.toList());

    jobParameters.forEach(parameters -> validate(parameters, newJobParameters));
  }

  private void validate(JobParameters parameters, JobParameters newJobParameters) {
    if (existsParams(parameters, newJobParameters)) {
      throw new EloValidationException("Já existe um Job com os mesmos parâmetros sendo executado");
    }
  }

  /**
   * Equality of the parameter maps, leaving out the launch timestamp "data". Every other key and
   * value must match, so a differing observacao or motivoDeducaoId counts as different.
   */
  private boolean existsParams(JobParameters parameter, JobParameters newJobParameters) {
    return semData(parameter).equals(semData(newJobParameters));
  }

  /**
   * Copying into a new HashMap leaves the JobParameters untouched when "data" is removed. For
   * example, two sets with equal lote, exercicio, entidade and motivoDeducaoId but different data
   * values reduce to the same four entries and compare equal.
   */
  private Map<String, Object> semData(JobParameters parameters) {
    Map<String, Object> map = new HashMap<>(parameters.getParameters());
    map.remove("data");
    return map;
  }

  private JobParameters mountJobParameters(PagamentoLoteConcederDescontoDTO dto) {
    JobParametersBuilder builder =
        new JobParametersBuilder()
            .addLong("lote", dto.getLote())
            .addLong("exercicio", dto.getExercicio())
            .addLong("entidade", dto.getEntidade())
            .addDate("data", new Date())
            .addLong("motivoDeducaoId", getMotivoDeducaoId());
    // Observacao is added only when non-null and non-empty, so absent and empty give the same
    // parameter set for the duplicate check. A string of spaces is still added.
    if ((Objects.nonNull(dto.getObservacao()) && !dto.getObservacao().isEmpty())) {
      builder.addString("observacao", dto.getObservacao());
    }
    return builder.toJobParameters();
  }

  /**
   * The stored value must be a decimal number: "15" yields 15. A missing or blank value raises
   * EloValidationException, and a non-numeric one makes Long.valueOf throw NumberFormatException.
   */
  private Long getMotivoDeducaoId() {

    Optional<ParametroEntidadeExercicio> parametro =
        parametroEntidadeExercicioService.findByModuloAndParametro(
            ModuloEnum.MODULO_TRIBUTARIO,
            ParametroEntidadeExercicioEnum.MOTIVO_DEDUCAO_PAGO_MENOR);

    if (parametro.isEmpty() || StringUtils.isBlank(parametro.get().getValor())) {
      throw new EloValidationException("Não foi encontrado Motivo de Dedução parametrizado");
    } else {
      return Long.valueOf(parametro.get().getValor());
    }
  }
}
