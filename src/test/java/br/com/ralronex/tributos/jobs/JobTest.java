package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the Spring Batch job tests: jobs are started the way the program starts them (REST route or starter),
 * run on the caller's thread (profile test, BatchTestConfig), and their last execution is read back from the TRIB_
 * tables through the JobExplorer.
 */
public abstract class JobTest extends IntegrationTest {

    @Autowired
    protected JobExplorer jobExplorer;

    @Autowired
    protected JdbcTemplate jdbc;

    /** The newest execution of the job (of any instance); fails when the job never ran. */
    protected JobExecution lastExecution(JobType job) {
        return lastExecution(jobExplorer, job);
    }

    /** The newest execution of the job, which must have ended COMPLETED (else the failures are shown). */
    protected JobExecution completed(JobType job) {
        return completed(jobExplorer, job);
    }

    static JobExecution lastExecution(JobExplorer jobExplorer, JobType job) {
        List<JobInstance> instances = jobExplorer.getJobInstances(job.getTipo(), 0, 1);
        assertThat(instances).as("executions of " + job.getTipo()).isNotEmpty();
        return jobExplorer.getJobExecutions(instances.get(0)).stream()
                .max(Comparator.comparing(JobExecution::getId)).orElseThrow();
    }

    static JobExecution completed(JobExplorer jobExplorer, JobType job) {
        JobExecution execution = lastExecution(jobExplorer, job);
        String failures = execution.getAllFailureExceptions().stream().map(Throwable::toString)
                .collect(Collectors.joining("\n"))
                + execution.getStepExecutions().stream().map(s -> s.getStepName() + ": " + s.getExitStatus())
                        .collect(Collectors.joining("\n"));
        assertThat(execution.getStatus()).as(job.getTipo() + " " + failures).isEqualTo(BatchStatus.COMPLETED);
        return execution;
    }
}
