/*
 * Starts the estornoDeducaoCreditoDividaAtivaBatchJob for an entity and a date range. Before that,
 * it checks the JobExplorer for a running execution, under the name from
 * JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA, that carries the same three values. A match
 * aborts with EloValidationException. Otherwise the values and a launch timestamp become job
 * parameters for the JobLauncher.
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
public class EstornoDeducaoCreditoDividaAtivaJobStarter {
	
	/**
	 * This is assigned from the constructor's qualified parameter and is the only job this class
	 * launches.
	 */
	private final Job estornoDeducaoCreditoDividaAtivaBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public EstornoDeducaoCreditoDividaAtivaJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
			@Qualifier("estornoDeducaoCreditoDividaAtivaBatchJob") Job estornodeducaoCreditoDividaAtivaBatchJob) {
		this.jobLauncher = jobLauncher;
		this.jobExplorer = jobExplorer;
		this.estornoDeducaoCreditoDividaAtivaBatchJob = estornodeducaoCreditoDividaAtivaBatchJob;
	}
	
	/**
	 * Unlike the non-reversal starter, entidade comes first here, so callers passing three
	 * arguments must use this order: the two dates share a type and would not be caught by the
	 * compiler if swapped.
	 */
	public JobExecution startJob(final Long entidade, final LocalDate dataInicial, final LocalDate dataFinal) throws Exception {
		// The match requires equal dataInicial, dataFinal and entidade, evaluated left to right
		// with short-circuit. A running execution lacking a reached value throws
		// NullPointerException.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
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
		// A fresh timestamp per launch keeps identifying parameters distinct, so reruns of a
		// completed filter are not rejected by Spring Batch.
		jobParametersBuilder.addDate("dataReferencia", new Date());

		// Launcher exceptions propagate.
		return jobLauncher.run(estornoDeducaoCreditoDividaAtivaBatchJob, jobParametersBuilder.toJobParameters());
	}

}
