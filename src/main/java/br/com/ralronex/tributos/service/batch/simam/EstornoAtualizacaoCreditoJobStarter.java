/*
 * Launches the estornoAtualizacaoCreditoBatchJob filtered by date range, entity and exercicio.
 * Before launching, startJob rejects the request when a running execution under
 * JobType.SIMAM_ESTORNO_ATUALIZACAO_CREDITO matches on all four values. It then packs those
 * values, plus a launch timestamp, into job parameters for the JobLauncher.
 */
package br.com.ralronex.tributos.service.batch.simam;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static br.com.ralronex.tributos.util.DateUtils.localDateToDate;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;
import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class EstornoAtualizacaoCreditoJobStarter {

	/**
	 * This is set once by the constructor from the bean with the matching qualifier.
	 */
	private final Job estornoAtualizacaoCreditoBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public EstornoAtualizacaoCreditoJobStarter(final JobLauncher jobLauncher, final JobExplorer jobExplorer,
			@Qualifier("estornoAtualizacaoCreditoBatchJob") final Job estornoAtualizacaoCreditoBatchJob) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.estornoAtualizacaoCreditoBatchJob = estornoAtualizacaoCreditoBatchJob;
	}

	public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade,
			final Long exercicio) throws Exception {
		// exercicio is part of the match. So a request that differs from a running execution only
		// in exercicio is allowed, while one equal in all four values is refused with
		// EloValidationException. The dates are compared as LocalDate, and missing values that are
		// reached throw NullPointerException.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
				.findRunningJobExecutions(JobType.SIMAM_ESTORNO_ATUALIZACAO_CREDITO.getTipo()).stream()
				.anyMatch(job -> dataInicial
						.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataInicial"))))
						&& dataFinal.equals(
								dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataFinal"))))
						&& entidade.equals(requireNonNull(job.getJobParameters().getLong("entidade")))
						&& exercicio.equals(requireNonNull(job.getJobParameters().getLong("exercicio"))));

		if (TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addDate("dataInicial", localDateToDate(dataInicial));
		jobParametersBuilder.addDate("dataFinal", localDateToDate(dataFinal));
		jobParametersBuilder.addLong("entidade", entidade);
		jobParametersBuilder.addDate("dataReferencia", new Date());
		// The order of parameters has no effect on the check. exercicio must be added under this
		// exact key because the duplicate check reads it back by name.
		jobParametersBuilder.addLong("exercicio", exercicio);
		
		// Exceptions from the launcher propagate to the caller.
		return jobLauncher.run(estornoAtualizacaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
	}
}
