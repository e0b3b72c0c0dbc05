/*
 * Launches the batch job qualified as acompanhamentoPeriodoBatchJob for a given exercise, month
 * and day, and returns the launcher's JobExecution. Exercise, month and day are added as
 * identifying parameters, along with the current date and a millisecond timestamp.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.acompanhamentoperiodo;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class AcompanhamentoPeriodoJobStarter {

    private final JobLauncher jobLauncher;
    private final Job acompanhamentoPeriodoJob;

    public AcompanhamentoPeriodoJobStarter(JobLauncher jobLauncher,
            @Qualifier("acompanhamentoPeriodoBatchJob") Job acompanhamentoPeriodoJob) {
        this.jobLauncher = jobLauncher;
        this.acompanhamentoPeriodoJob = acompanhamentoPeriodoJob;
    }

    /**
     * dia is a primitive long, so unlike exercicio and mes it cannot be null. Exceptions from the
     * launcher propagate to the caller unchanged.
     */
    public JobExecution startJob(Long exercicio, Long mes, long dia)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException {
        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("exercicio", exercicio, true);
        jobParametersBuilder.addLong("mes", mes, true);
        jobParametersBuilder.addLong("dia", dia, true);
        // The date and timestamp are identifying too, which is the builder's default. As a result,
        // two calls with the same exercicio, mes and dia create separate job instances instead of
        // matching an already completed one.
        jobParametersBuilder.addDate("date", new Date());
        jobParametersBuilder.addLong("timestamp", System.currentTimeMillis());
        return jobLauncher.run(acompanhamentoPeriodoJob, jobParametersBuilder.toJobParameters());
    }
}
