/*
 * Launches the batch job injected under the qualifier integracaoboletoPixItauBatchJob, but first
 * asks the JobExplorer whether an execution of the ALTERA_CODIGO_BARRAS_QR_CODE job type is
 * already starting. startJob throws EloValidationException when that check matches. Otherwise it
 * builds fresh parameters and hands the job to the JobLauncher.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;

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

import static java.lang.String.format;

@Service
public class UpdateCodigoBarrasQRCodeJobStarter {

    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    @Qualifier("integracaoboletoPixItauBatchJob")
    private final Job updateCodigoBarraQrCodeBatchJob;

    public UpdateCodigoBarrasQRCodeJobStarter(
            JobExplorer jobExplorer,
            JobLauncher jobLauncher,
            @Qualifier("integracaoboletoPixItauBatchJob") Job updateCodigoBarraQrCodeBatchJob) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.updateCodigoBarraQrCodeBatchJob = updateCodigoBarraQrCodeBatchJob;
    }

    public JobExecution startJob()
            throws JobParametersInvalidException,
            JobExecutionAlreadyRunningException,
            JobRestartException,
            JobInstanceAlreadyCompleteException {
        if (existsJobWithSameType(JobType.ALTERA_CODIGO_BARRAS_QR_CODE))
            throw new EloValidationException(format("Já há um Job em execução com o tipo %s", JobType.ALTERA_CODIGO_BARRAS_QR_CODE.getTipo()));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The current time is the only parameter, so consecutive launches differ in parameters and
        // Spring Batch creates a new job instance each time instead of reusing a completed one.
        jobParametersBuilder.addDate("data", new Date());

        return jobLauncher.run(updateCodigoBarraQrCodeBatchJob, jobParametersBuilder.toJobParameters());
    }

    /**
     * Passes the type's tipo to the explorer as the job name and matches only running executions
     * whose status name is STARTING; an empty result gives false, so the launch goes ahead.
     */
    private Boolean existsJobWithSameType(JobType jobType) {
        return jobExplorer.findRunningJobExecutions(jobType.getTipo())
                .stream()
                .anyMatch(jobExecution -> jobExecution.getStatus().getBatchStatus().name().equals("STARTING"));
    }
}
