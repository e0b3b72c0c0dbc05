/*
 * Launches the address-validation batch job for one notice, identified by entity, exercise and
 * notice id. startjob refuses to start when a running execution of the same job type already has
 * all three values. Otherwise it passes those values, plus the given time, as job parameters.
 */
package br.com.ralronex.tributos.service.batch.comunicado;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDateTime;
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
public class ValidacaoEnderecoJobStarter {

	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	private final Job validacaoEnderecoBatchJob;

	public ValidacaoEnderecoJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
			@Qualifier("validacaoEnderecoBatchJob") Job validacaoEnderecoBatchJob) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.validacaoEnderecoBatchJob = validacaoEnderecoBatchJob;
	}

	/**
	 * Método só aceita os parametros que identificam o comunicado, qualquer alteração
	 * deve ser verificada a classe {@link br.com.ralronex.tributos.domain.ComunicadoId}
	 */
	public JobExecution startjob(Long entidade, Long exercicio, Long idComunicado, LocalDateTime dataAtual)
			throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
			JobInstanceAlreadyCompleteException {

		// The parameters are joined with &&, so later ones are read only when earlier ones match.
		// A running execution lacking a compared parameter throws NullPointerException via
		// requireNonNull. A null entidade argument also throws whenever any execution is running.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
				.findRunningJobExecutions(JobType.COMUNICADO_VALIDACAO_ENDERECOS.getTipo()).stream().anyMatch(job -> {
					return entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade")))
							&& exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
							&& idComunicado
									.equals(Objects.requireNonNull(job.getJobParameters().getLong("idComunicado")));
				});

		if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();

		jobParametersBuilder.addLong("entidade", entidade);
		jobParametersBuilder.addLong("exercicio", exercicio);
		jobParametersBuilder.addLong("idComunicado", idComunicado);
		// dataAtual is the only value that can vary between calls for the same notice, so it lets
		// an already finished notice be validated again as a new job instance.
		jobParametersBuilder.addDate("dataAtual", DateUtils.localDateTimeToDate(dataAtual));

		// Launcher exceptions such as JobExecutionAlreadyRunningException propagate unchanged to
		// the caller.
		return jobLauncher.run(validacaoEnderecoBatchJob, jobParametersBuilder.toJobParameters());
	}
}
