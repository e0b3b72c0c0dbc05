/*
 * Starts the CIB lote send batch job for one lote, refusing when a running execution of that job
 * already carries the same idLote. startJob runs this check through the JobExplorer, then builds
 * the parameters and returns the JobExecution produced by the JobLauncher.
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
public class EnvioLoteCibJobStarter {

	private static final String ID_LOTE = "idLote";
	private static final String DATA = "data";
	
	@Qualifier("envioLoteCibBatchJob")
	private final Job envioLoteCibBatchJob;
	private final JobLauncher jobLauncher;
	private final JobExplorer jobExplorer;
	
	public JobExecution startJob(Long idLote) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
			JobParametersInvalidException, JobRestartException {
		
		this.validateJobWithSameIdLote(idLote);
		
		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
		jobParametersBuilder.addLong(ID_LOTE, idLote);
		// The launch timestamp makes each parameter set unique, so repeat calls for the same lote
		// create a new job instance rather than being rejected as already complete.
		jobParametersBuilder.addDate(DATA, new Date());
		
		return this.jobLauncher.run(envioLoteCibBatchJob, jobParametersBuilder.toJobParameters());
	}
	
	private void validateJobWithSameIdLote(Long idLote) {
        // Only executions reported as running are checked, and a match needs their idLote
        // parameter to equal the requested one, so finished or failed runs never block a relaunch.
        boolean hasJob = jobExplorer.findRunningJobExecutions(JobType.ENVIO_LOTE_CIB.getTipo()).stream()
                .anyMatch(jobExecution -> idLote.equals(jobExecution.getJobParameters().getLong(ID_LOTE)));
        if (hasJob) {
            throw new EloValidationException(String.format("O envio do lote CIB %d já está em processamento.", idLote));
        }
    }
}
