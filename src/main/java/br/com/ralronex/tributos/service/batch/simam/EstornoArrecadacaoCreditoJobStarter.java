/*
 * Runs the estornoArrecadacaoCreditoBatchJob for a date range and an entity. A second launch with
 * the same filter is blocked while an execution under JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO is
 * still running. The duplicate check, the parameter building and the launch all happen in one call
 * to startJob, in that order. The fields are filled by a Lombok-generated constructor.
 */
package br.com.ralronex.tributos.service.batch.simam;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static br.com.ralronex.tributos.util.DateUtils.localDateToDate;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoJobStarter {

	private final ObjectMapper objectMapper;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	/**
	 * This job is both the one launched and the one whose parameters the duplicate check expects
	 * to find.
	 */
	@Qualifier("estornoArrecadacaoCreditoBatchJob")
	private final Job estornoArrecadacaoCreditoBatchJob;

	public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade) throws Exception {
		// Each running execution must carry dataInicial, dataFinal and entidade. requireNonNull
		// throws NullPointerException for a missing value that is reached while evaluating the
		// short-circuit chain.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO.getTipo())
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
		// The date of launch is part of the identifying parameters, so two launches with the same
		// filter become two job instances instead of a rejected rerun.
		jobParametersBuilder.addDate("dataReferencia", new Date());

		// The launcher's own exceptions, such as a restart conflict, reach the caller unchanged.
		return jobLauncher.run(estornoArrecadacaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
	}
}
