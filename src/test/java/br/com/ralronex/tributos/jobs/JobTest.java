package br.com.ralronex.tributos.jobs;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.IntegrationTest;

import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the Spring Batch job tests: jobs are started the way the program starts them (REST route or starter), run
 * on the program's own launcher, and are followed in the task list (GET /api/batch/tarefas) to their end.
 */
public abstract class JobTest extends IntegrationTest {

    @Autowired
    protected JdbcTemplate jdbc;

    /** The newest execution of the job, once it has ended; fails when the job never ran. */
    protected JobExecution lastExecution(JobType job) {
        return ended(job);
    }
}
