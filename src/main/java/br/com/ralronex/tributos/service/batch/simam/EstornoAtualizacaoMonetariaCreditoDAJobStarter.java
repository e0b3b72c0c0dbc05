/*
 * Launches the estornoAtualizacaoMonetariaCreditoDABatchJob filtered by date range, entity and
 * exercicio, blocking a duplicate while an equal execution is still running. Unlike the other
 * starters in this package, it looks up running executions with the injected job's own getName(),
 * so the lookup follows the job bean rather than a JobType value. If no match is found, startJob
 * builds the parameters and runs the job through the JobLauncher.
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
public class EstornoAtualizacaoMonetariaCreditoDAJobStarter {

	/**
	 * This is injected by qualifier in the constructor and used twice: by name for the
	 * running-execution lookup, and as the job to run.
	 */
	private final Job estornoAtualizacaoMonetariaCreditoDABatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public EstornoAtualizacaoMonetariaCreditoDAJobStarter(final JobLauncher jobLauncher, final JobExplorer jobExplorer,
			@Qualifier("estornoAtualizacaoMonetariaCreditoDABatchJob") final Job estornoAtualizacaoMonetariaCreditoDABatchJob) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.estornoAtualizacaoMonetariaCreditoDABatchJob = estornoAtualizacaoMonetariaCreditoDABatchJob;
	}

	/**
	 * The arguments are date range first, then entity and exercicio. Because inputs are
	 * dereferenced through equals, a null argument throws NullPointerException only if some
	 * running execution is compared.
	 */
	public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade,
			final Long exercicio) throws Exception {
		// Running executions are looked up under the reversal job's own name and
		// matched on all four values. Dates are compared by day. A running execution missing any
		// of the four throws NullPointerException.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
				.findRunningJobExecutions(estornoAtualizacaoMonetariaCreditoDABatchJob.getName()).stream()
				.anyMatch(job -> dataInicial
						.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataInicial"))))
						&& dataFinal.equals(
								dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataFinal"))))
						&& entidade.equals(requireNonNull(job.getJobParameters().getLong("entidade")))
						&& exercicio.equals(requireNonNull(job.getJobParameters().getLong("exercicio"))));

		// anyMatch yields a boxed primitive here, so the test amounts to "any running execution
		// matched". A match ends the call before any parameters are built.
		if (TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addDate("dataInicial", localDateToDate(dataInicial));
		jobParametersBuilder.addDate("dataFinal", localDateToDate(dataFinal));
		jobParametersBuilder.addLong("entidade", entidade);
		// The timestamp keeps repeated launches distinct as job instances, so the same filter can
		// be run again after an earlier run completed.
		jobParametersBuilder.addDate("dataReferencia", new Date());
		// Stored under the same key that the duplicate check reads back.
		jobParametersBuilder.addLong("exercicio", exercicio);

		// Whether the returned execution has finished depends on the launcher's configuration, and
		// its exceptions propagate.
		return jobLauncher.run(estornoAtualizacaoMonetariaCreditoDABatchJob, jobParametersBuilder.toJobParameters());
	}
}
