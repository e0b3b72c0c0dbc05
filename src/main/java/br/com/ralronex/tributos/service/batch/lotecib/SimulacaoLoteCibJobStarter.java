/*
 * Starts the CIB lote simulation batch job for a lote and an optional filter, after checking that
 * no running simulation execution already has the same idLote. startJob runs the check, builds the
 * parameters and launches in that order, so a duplicate is rejected before anything is launched.
 */
package br.com.ralronex.tributos.service.batch.lotecib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;

import lombok.RequiredArgsConstructor;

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
@RequiredArgsConstructor
public class SimulacaoLoteCibJobStarter {

	private static final String ID_LOTE = "idLote";
	private static final String FILTRO = "filtro";
	private static final String DATA = "data";

	@Qualifier("simulacaoLoteCibBatchJob")
	private final Job simulacaoLoteCibBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public JobExecution startJob(Long idLote, String filtro) throws JobInstanceAlreadyCompleteException,
			JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {

		this.validateJobWithSameIdLote(idLote);

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addLong(ID_LOTE, idLote);
		// A null filter is stored as the empty string, so every launch carries a filtro parameter.
		jobParametersBuilder.addString(FILTRO, filtro == null ? "" : filtro);
		// The current date keeps parameter sets distinct, so the same lote and filter can be
		// simulated again as a new job instance.
		jobParametersBuilder.addDate(DATA, new Date());

		return this.jobLauncher.run(simulacaoLoteCibBatchJob, jobParametersBuilder.toJobParameters());
	}

	private void validateJobWithSameIdLote(Long idLote) {
		// The filter is not compared, so a running simulation of the same lote blocks a new one
		// even when its filtro differs.
		boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.SIMULACAO_LOTE_CIB.getTipo()).stream()
				.anyMatch(jobExecution -> idLote.equals(jobExecution.getJobParameters().getLong(ID_LOTE)));
		if (hasJob) {
			throw new EloValidationException(
					String.format("A simulação do lote CIB %d já está em processamento.", idLote));
		}
	}
}
