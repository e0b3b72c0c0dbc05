/*
 * Launches the deducaoCreditoDividaAtivaBatchJob for a date range and an entity, but refuses when
 * a running execution already has the same filter. startJob first asks the JobExplorer for running
 * executions under the name given by JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA. It then builds
 * the job parameters and hands them with the injected job to the JobLauncher. The class keeps no
 * state beyond its three injected collaborators.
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
public class DeducaoCreditoDividaAtivaJobStarter {

	/**
	 * This is the bean chosen by the constructor's qualifier, so renaming the job bean means
	 * changing that qualifier too.
	 */
	private final Job deducaoCreditoDividaAtivaBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public DeducaoCreditoDividaAtivaJobStarter(final JobLauncher jobLauncher, final JobExplorer jobExplorer, 
			@Qualifier("deducaoCreditoDividaAtivaBatchJob") final Job deducaoCreditoDividaAtivaBatchJob) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.deducaoCreditoDividaAtivaBatchJob = deducaoCreditoDividaAtivaBatchJob;
	}
	
	public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade) throws Exception {
		// The && chain short-circuits. A running execution without dataInicial throws
		// NullPointerException from requireNonNull, while dataFinal and entidade are read only
		// when the earlier values match. The dates are compared after conversion to LocalDate.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
				.stream()
				.anyMatch(job -> dataInicial.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataInicial")))) 
					&& dataFinal.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataFinal")))) 
					&& entidade.equals(requireNonNull(job.getJobParameters().getLong("entidade"))));

		if (TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}
		
		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addDate("dataInicial", localDateToDate(dataInicial));
		jobParametersBuilder.addDate("dataFinal", localDateToDate(dataFinal));		
		jobParametersBuilder.addLong("entidade", entidade);		
		// The current timestamp makes each launch's identifying parameters unique, so Spring Batch
		// creates a new job instance every time and a filter whose earlier run completed can be
		// launched again.
		jobParametersBuilder.addDate("dataReferencia", new Date());

		// Exceptions from the launcher propagate to the caller. Whether the returned execution has
		// already finished depends on how the launcher runs jobs.
		return jobLauncher.run(deducaoCreditoDividaAtivaBatchJob, jobParametersBuilder.toJobParameters());
	}
}
