/*
 * Starts the SIMAM atualização crédito batch job for a date range, an entity and an exercise.
 * Before launching, it refuses when a running execution of the SIMAM_ATUALIZACAO_CREDITO job type
 * matches on all four values. The job is injected through an explicit constructor, whose
 * parameter-level qualifier picks the atualizacaoCreditoBatchJob bean. Launcher exceptions are not
 * caught and reach the caller through throws Exception.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class AtualizacaoCreditoJobStarter {

	private final Job atualizacaoCreditoBatchJob;

	private final JobLauncher jobLauncher;

	private final JobExplorer jobExplorer;

	/**
	 * The qualifier sits on the constructor parameter, so the right Job bean is chosen even when
	 * several Job beans exist.
	 */
	public AtualizacaoCreditoJobStarter(
			JobLauncher jobLauncher,
			JobExplorer jobExplorer,
			@Qualifier("atualizacaoCreditoBatchJob") Job atualizacaoCreditoBatchJob
	) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.atualizacaoCreditoBatchJob = atualizacaoCreditoBatchJob;
	}

	public JobExecution startJob(
			final LocalDate dataInicial,
			final LocalDate dataFinal,
			final Long entidade,
			final Long exercicio) throws Exception {

		// All four arguments must be non-null, because equals is called on them. Every running
		// execution must carry all four parameters, or requireNonNull throws NullPointerException.
		// Example: a running job for the same dates and entity but another exercicio does not
		// match, so the new start goes ahead.
		final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ATUALIZACAO_CREDITO.getTipo()).stream()
				.anyMatch(job ->
						dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
								dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))) &&
								entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
								exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio")))
				);

		// Boolean.TRUE.equals unboxes the anyMatch result safely, so only a true match throws.
		if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		// These parameter names must match the ones read back in the duplicate check above.
		final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
		jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
		jobParametersBuilder.addLong("entidade", entidade);
		// dataReferencia records the launch instant, so repeated requests with identical filters
		// still give distinct parameter sets.
		jobParametersBuilder.addDate("dataReferencia", new Date());
		jobParametersBuilder.addLong("exercicio", exercicio);

		// Exceptions from the launcher, such as an already running or already complete execution,
		// are passed to the caller unchanged.
		return jobLauncher.run(atualizacaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
	}

}
