/*
 * Holds static Spring Batch helpers, and the class cannot be instantiated. invalidateRunningJobs
 * walks every job name known to the JobExplorer and fetches that job's running executions. Each
 * execution whose status is STARTED gets an end time, FAILED status and the shared
 * PROCESSAMENTO_INTERROMPIDO exit status. Its STARTED step executions get the same values, and
 * every change is saved through the JobRepository.
 */
package br.com.ralronex.tributos.util;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobRepository;

public final class BatchUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatchUtils.class);
    /**
     * Reuses the FAILED exit code with a fixed description, and is applied to both interrupted job
     * executions and their steps.
     */
    public static final ExitStatus PROCESSAMENTO_INTERROMPIDO =
            new ExitStatus(ExitStatus.FAILED.getExitCode(), "Processamento interrompido de forma inesperada. Tente novamente.");

    private BatchUtils() {
        // Construtor privado para não deixar instanciar.
    }

    public static void invalidateRunningJobs(final JobRepository jobRepository, final JobExplorer jobExplorer) {
        jobExplorer.getJobNames().forEach(jobName -> {
            Set<JobExecution> runningJobExecutions = jobExplorer.findRunningJobExecutions(jobName);
            LOGGER.info("Foram encontrados {} job executions pendentes para o job {}.", runningJobExecutions.size(), jobName);
            runningJobExecutions.forEach(jobExecution -> {
                // Only executions whose status is exactly STARTED are changed; any other status in
                // the running set is left as is.
                if (BatchStatus.STARTED.equals(jobExecution.getStatus())) {
                    jobExecution.setEndTime(new Date());
                    jobExecution.setStatus(BatchStatus.FAILED);
                    jobExecution.setExitStatus(PROCESSAMENTO_INTERROMPIDO);
                    // Steps are updated and saved before the job execution itself, and steps in
                    // any state other than STARTED keep their status.
                    jobExecution.getStepExecutions().forEach(stepExecution -> {
                        if (BatchStatus.STARTED.equals(stepExecution.getStatus())) {
                            stepExecution.setEndTime(new Date());
                            stepExecution.setStatus(BatchStatus.FAILED);
                            stepExecution.setExitStatus(PROCESSAMENTO_INTERROMPIDO);
                            jobRepository.update(stepExecution);
                        }
                    });
                    LOGGER.info("Setando o job execution {} para FAILED pois ele não foi finalizado anteriormente.",
                            jobExecution.getId());
                    jobRepository.update(jobExecution);
                }
            });
        });
    }
}
