/*
 * Under the test profile, provides a job repository and a launcher that runs each job
 * synchronously on the calling thread, so a test sees the finished execution as soon as run
 * returns. The repository shares the TRIB_ tables and the application's ObjectMapper for execution
 * contexts.
 */
package br.com.ralronex.tributos.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.sql.DataSource;

import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.dao.Jackson2ExecutionContextStringSerializer;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@Profile("test")
public class BatchTestConfig {

    @Bean
    public JobRepository jobRepository(ObjectMapper objectMapper,
                                       DataSource dataSource,
                                       PlatformTransactionManager transactionManager) throws Exception{
        Jackson2ExecutionContextStringSerializer serializer = new Jackson2ExecutionContextStringSerializer();
        serializer.setObjectMapper(objectMapper);
        JobRepositoryFactoryBean jobRepositoryFactoryBean = new JobRepositoryFactoryBean();
        jobRepositoryFactoryBean.setSerializer(serializer);
        jobRepositoryFactoryBean.setDataSource(dataSource);
        // With validation off, a job may be launched inside an already open transaction, such as a
        // transactional test, instead of the factory rejecting the call.
        jobRepositoryFactoryBean.setValidateTransactionState(Boolean.FALSE);
        jobRepositoryFactoryBean.setTransactionManager(transactionManager);
        jobRepositoryFactoryBean.setTablePrefix("TRIB_");
        // The factory is built by hand, so afterPropertiesSet must run before getObject.
        jobRepositoryFactoryBean.afterPropertiesSet();
        return jobRepositoryFactoryBean.getObject();
    }

    @Bean
    public JobLauncher jobLauncher(JobRepository jobRepository, TaskExecutor taskExecutor) {
        SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
        jobLauncher.setJobRepository(jobRepository);
        jobLauncher.setTaskExecutor(taskExecutor);
        return jobLauncher;
    }

    @Bean
    public TaskExecutor taskExecutor() {
        // SyncTaskExecutor runs each task on the caller's thread, which makes the launcher block
        // until the job ends.
        return new SyncTaskExecutor();
    }
}
