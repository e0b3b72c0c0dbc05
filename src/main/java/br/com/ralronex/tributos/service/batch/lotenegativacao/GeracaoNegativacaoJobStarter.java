/*
 * Starts the negativação generation batch job for a lote with a given idConvenioNegativacao,
 * rejecting the call when a running execution of that job has the same idLote. The check comes
 * before the parameters are built, and the JobExecution returned by the JobLauncher is passed back
 * to the caller.
 */
package br.com.ralronex.tributos.service.batch.lotenegativacao;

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
public class GeracaoNegativacaoJobStarter {

	private static final String ID_LOTE = "idLote";
	private static final String DATA = "data";
	/**
	 * Key under which startJob passes idConvenioNegativacao to the job; it is only a parameter and
	 * plays no part in the duplicate check.
	 */
	private static final String CONVENIO_NEGATIVACAO = "idConvenioNegativacao";

	@Qualifier("geracaoNegativacaoBatchJob")
	private final Job geracaoNegativacaoBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;

	public JobExecution startJob(Long idLote, Long idConvenioNegativacao) throws JobInstanceAlreadyCompleteException,
			JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {

		this.validateJobWithSameIdLote(idLote);

		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addLong(ID_LOTE, idLote);
		jobParametersBuilder.addLong(CONVENIO_NEGATIVACAO, idConvenioNegativacao);
		// Adding the launch date makes every parameter set unique, so a lote can be processed
		// again as a new job instance once earlier runs have ended.
		jobParametersBuilder.addDate(DATA, new Date());

		return this.jobLauncher.run(geracaoNegativacaoBatchJob, jobParametersBuilder.toJobParameters());
	}

	private void validateJobWithSameIdLote(Long idLote) {
		// Only idLote is compared, so two generations for the same lote with different
		// idConvenioNegativacao values still count as duplicates.
		boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.GERACAO_NEGATIVACAO.getTipo()).stream()
				.anyMatch(jobExecution -> idLote.equals(jobExecution.getJobParameters().getLong(ID_LOTE)));
		if (hasJob) {
			throw new EloValidationException(String.format(
					"A geracação das negavativações do lote de negativação %d já está em processamento.", idLote));
		}
	}
}
