package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.config.BatchTestConfig;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The job tests rest on profile test: BatchTestConfig's launcher runs each job on the caller's thread, so a route
 * that starts a job answers only after the job has ended.
 */
class BatchInfrastructureTest extends JobTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private JobLauncher jobLauncher;

    @Test
    void jobsRunOnTheCallersThreadUnderProfileTest() {
        assertThat(context.getEnvironment().getActiveProfiles()).contains("test");
        assertThat(context.getBeanNamesForType(BatchTestConfig.class)).hasSize(1);
        assertThat(ReflectionTestUtils.getField(jobLauncher, "taskExecutor")).isInstanceOf(SyncTaskExecutor.class);
        assertThat(jdbc.queryForObject("select count(*) from trib_job_execution", Long.class)).isNotNull();
    }
}
