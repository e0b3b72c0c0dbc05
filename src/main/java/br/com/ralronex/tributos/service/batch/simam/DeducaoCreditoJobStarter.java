/*
 * Starts the deducaoCreditoBatchJob for a date range and an entity after checking that no running
 * execution, looked up under JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA, has the same three
 * values. If none does, startJob builds the parameters and runs the job through the JobLauncher.
 * The constructor is generated by Lombok from the final fields.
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
public class DeducaoCreditoJobStarter {

	private final ObjectMapper objectMapper;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	/**
	 * This is the job that startJob hands to the launcher.
	 */
	@Qualifier("deducaoCreditoBatchJob")
	private final Job deducaoCreditoBatchJob;

	public JobExecution startJob(final LocalDate dataInicial, final LocalDate dataFinal, final Long entidade) throws Exception {
		// A match needs all three values equal, checked in order with short-circuit. For example,
		// with a different dataInicial, that execution's dataFinal and entidade are never read, so
		// a missing one there raises no NullPointerException.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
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
		// Without this timestamp, relaunching a filter whose instance already completed would
		// reuse the same identifying parameters and be rejected by Spring Batch.
		jobParametersBuilder.addDate("dataReferencia", new Date());

		// Launch failures propagate unchanged, which is why the method declares Exception.
		return jobLauncher.run(deducaoCreditoBatchJob, jobParametersBuilder.toJobParameters());
	}
}
