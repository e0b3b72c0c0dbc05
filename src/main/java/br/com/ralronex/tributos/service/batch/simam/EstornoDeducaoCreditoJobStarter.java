/*
 * Launches the estornoDeducaoCreditoBatchJob for an entity, a date range and an exercicio. It
 * refuses to launch when a running execution under
 * JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA already has all four values equal. The
 * constructor comes from Lombok, and the only logic is in startJob: check, then build the
 * parameters, then launch.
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
public class EstornoDeducaoCreditoJobStarter {

	private final ObjectMapper objectMapper;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	/**
	 * This is the job passed to the launcher in startJob.
	 */
	@Qualifier("estornoDeducaoCreditoBatchJob")
	private final Job estornoDeducaoCreditoBatchJob;

	/**
	 * The argument order is entidade, dataInicial, dataFinal, exercicio, which differs from the
	 * date-first starters in this package.
	 */
	public JobExecution startJob(final Long entidade, final LocalDate dataInicial, final LocalDate dataFinal, final Long exercicio) throws Exception {
		// All four values must match. For example, a running execution equal in dates and entity
		// but with another exercicio does not block the launch. A reached but missing value in a
		// running execution throws NullPointerException.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
				.stream()
				.anyMatch(job -> dataInicial.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataInicial")))) 
					&& dataFinal.equals(dateToLocalDate(requireNonNull(job.getJobParameters().getDate("dataFinal")))) 
					&& entidade.equals(requireNonNull(job.getJobParameters().getLong("entidade")))
					&& exercicio.equals(requireNonNull(job.getJobParameters().getLong("exercicio"))));

		if (TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addDate("dataInicial", localDateToDate(dataInicial));
		jobParametersBuilder.addDate("dataFinal", localDateToDate(dataFinal));		
		jobParametersBuilder.addLong("entidade", entidade);
		// This launch timestamp is what makes two launches with the same filter separate job
		// instances.
		jobParametersBuilder.addDate("dataReferencia", new Date());
		// The duplicate check reads this key back from running executions, so the name must stay
		// in step with it.
		jobParametersBuilder.addLong("exercicio", exercicio);

		// Exceptions from running the job reach the caller.
		return jobLauncher.run(estornoDeducaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
	}
}
