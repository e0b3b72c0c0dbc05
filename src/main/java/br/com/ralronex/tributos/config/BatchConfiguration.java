/*
 * Sets up Spring Batch so that job metadata lives in TRIB_-prefixed tables, with execution
 * contexts serialized by the application's ObjectMapper, and jobs launch on new threads wrapped by
 * the multitenant task decorator. The repository bean is lazy, and the builder factories, launcher
 * and operator receive it through lazy proxies, so it is created on first use rather than while
 * they are wired. The repository and the explorer must agree on prefix and serializer, because the
 * explorer reads what the repository writes. When multitenant.enabled is true, a nested
 * configuration adds a JPA batch configurer whose repository follows Boot's batch properties.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.support.JobRegistryBeanPostProcessor;
import org.springframework.batch.core.configuration.support.MapJobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.explore.support.JobExplorerFactoryBean;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.launch.support.SimpleJobOperator;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.dao.Jackson2ExecutionContextStringSerializer;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.batch.BatchProperties;
import org.springframework.boot.autoconfigure.batch.JpaBatchConfigurer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizers;
import org.springframework.boot.context.properties.PropertyMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableBatchProcessing
public class BatchConfiguration {

    @Bean
    public JobBuilderFactory jobBuilders(@Lazy JobRepository jobRepository) {
        return new JobBuilderFactory(jobRepository);
    }

    @Bean
    public StepBuilderFactory stepBuilders(@Lazy JobRepository jobRepository,
                                           PlatformTransactionManager transactionManager) {
        return new StepBuilderFactory(jobRepository, transactionManager);
    }

    /**
     * SimpleAsyncTaskExecutor starts a new thread for every task, with no pool and no concurrency
     * limit by default; the decorator wraps each task before it runs on that thread.
     */
    @Bean
    public TaskExecutor batchTaskExecutor() {
        SimpleAsyncTaskExecutor simpleAsyncTaskExecutor = new SimpleAsyncTaskExecutor();
        simpleAsyncTaskExecutor.setTaskDecorator(new MultitenantTaskDecorator());
        return simpleAsyncTaskExecutor;
    }

    /**
     * With the asynchronous executor, run returns once the execution is recorded and the job
     * proceeds on another thread, so callers read its outcome later through the repository or
     * explorer.
     */
    @Bean
    public JobLauncher jobLauncher(@Lazy JobRepository jobRepository, TaskExecutor batchTaskExecutor) {
        SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
        jobLauncher.setJobRepository(jobRepository);
        jobLauncher.setTaskExecutor(batchTaskExecutor);
        return jobLauncher;
    }

    @Bean
    @Lazy
    public JobRepository jobRepository(ObjectMapper objectMapper,
                                       DataSource dataSource,
                                       PlatformTransactionManager transactionManager) throws Exception {
        // Step and job execution contexts are written with the application's ObjectMapper, so any
        // value put in a context must round-trip through that mapper's settings.
        Jackson2ExecutionContextStringSerializer serializer = new Jackson2ExecutionContextStringSerializer();
        serializer.setObjectMapper(objectMapper);
        JobRepositoryFactoryBean jobRepositoryFactoryBean = new JobRepositoryFactoryBean();
        jobRepositoryFactoryBean.setSerializer(serializer);
        jobRepositoryFactoryBean.setDataSource(dataSource);
        // Creating job executions uses READ_COMMITTED instead of the factory's default
        // SERIALIZABLE.
        jobRepositoryFactoryBean.setIsolationLevelForCreate("ISOLATION_READ_COMMITTED");
        jobRepositoryFactoryBean.setTransactionManager(transactionManager);
        // Tables are named with this prefix, for example TRIB_JOB_INSTANCE and
        // TRIB_STEP_EXECUTION; the explorer below must use the same one.
        jobRepositoryFactoryBean.setTablePrefix("TRIB_");
        // The factory is built by hand rather than registered as a FactoryBean, so
        // afterPropertiesSet must run before getObject to check the settings and create its DAOs.
        jobRepositoryFactoryBean.afterPropertiesSet();
        return jobRepositoryFactoryBean.getObject();
    }

    /**
     * Reads executions from the same tables the repository writes; its serializer is set up like
     * the repository's, so stored contexts read back.
     */
    @Bean
    public JobExplorer jobExplorer(ObjectMapper objectMapper,
                                   DataSource dataSource) throws Exception {
        JobExplorerFactoryBean factoryBean = new JobExplorerFactoryBean();
        Jackson2ExecutionContextStringSerializer serializer = new Jackson2ExecutionContextStringSerializer();
        serializer.setObjectMapper(objectMapper);
        factoryBean.setDataSource(dataSource);
        factoryBean.setSerializer(serializer);
        factoryBean.setTablePrefix("TRIB_");
        factoryBean.afterPropertiesSet();
        return factoryBean.getObject();
    }


    /**
     * Resolves jobs by name from the registry, starts them through the asynchronous launcher and
     * reads their history through the explorer.
     */
    @Bean
    public JobOperator jobOperator(JobLauncher jobLauncher,
                                   @Lazy JobRepository jobRepository,
                                   JobRegistry jobRegistry,
                                   JobExplorer jobExplorer) {
        SimpleJobOperator jobOperator = new SimpleJobOperator();
        jobOperator.setJobLauncher(jobLauncher);
        jobOperator.setJobRepository(jobRepository);
        jobOperator.setJobRegistry(jobRegistry);
        jobOperator.setJobExplorer(jobExplorer);
        return jobOperator;
    }

    /**
     * Registers each Job bean in the registry as it is initialized; this is what lets the operator
     * find a job by name.
     */
    @Bean
    public JobRegistryBeanPostProcessor jobRegistryBeanPostProcessor(JobRegistry jobRegistry) {
        JobRegistryBeanPostProcessor postProcessor = new JobRegistryBeanPostProcessor();
        postProcessor.setJobRegistry(jobRegistry);
        return postProcessor;
    }

    @Bean
    public JobRegistry jobRegistry() {
        return new MapJobRegistry();
    }


    @Configuration
    @EnableAsync
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "true")
    public static class BatchTenantConfiguration {

        @Bean
        @Lazy
        public JpaBatchConfigurer batchConfigurer(BatchProperties properties,
                                                  DataSource dataSource,
                                                  ObjectProvider<TransactionManagerCustomizers> transactionManagerCustomizers,
                                                  EntityManagerFactory entityManagerFactory,
                                                  @Value("${spring.jpa.database:}") String databaseType) {

            // The factory expects the type name postgres, so a value such as PostgreSQL becomes
            // postgres; other values, including the empty default, pass unchanged.
            if ("postgresql".equalsIgnoreCase(databaseType)) {
                databaseType = "postgres";
            }

            // getIfAvailable gives null when no TransactionManagerCustomizers bean exists.
            return new MultiTenantJpaBatchConfigurer(properties,
                    dataSource,
                    transactionManagerCustomizers.getIfAvailable(),
                    entityManagerFactory,
                    databaseType);
        }

        public static class MultiTenantJpaBatchConfigurer extends JpaBatchConfigurer {

            private final DataSource dataSource;

            private final BatchProperties properties;

            private final String databaseType;

            protected MultiTenantJpaBatchConfigurer(BatchProperties properties,
                                                    DataSource dataSource,
                                                    TransactionManagerCustomizers transactionManagerCustomizers,
                                                    EntityManagerFactory entityManagerFactory,
                                                    String databaseType) {
                super(properties, dataSource, transactionManagerCustomizers, entityManagerFactory);
                this.dataSource = dataSource;
                this.properties = properties;
                this.databaseType = databaseType;

            }

            /**
             * Builds the repository from Boot's batch properties instead of the TRIB_ settings
             * above, and sets no serializer, so the factory's default serializer applies.
             */
            @Override
            protected JobRepository createJobRepository() throws Exception {
                JobRepositoryFactoryBean factory = new JobRepositoryFactoryBean();
                PropertyMapper map = PropertyMapper.get();
                map.from(this.dataSource).to(factory::setDataSource);
                // Uses the isolation level JpaBatchConfigurer determines; a null result leaves the
                // factory default in place.
                map.from(this::determineIsolationLevel).whenNonNull()
                        .to(factory::setIsolationLevelForCreate);
                map.from(() -> this.properties.getJdbc().getTablePrefix()).whenHasText()
                        .to(factory::setTablePrefix);
                map.from(this::getTransactionManager).to(factory::setTransactionManager);
                // An empty type is skipped, so the factory detects the database from the
                // DataSource metadata.
                map.from(this.databaseType).whenHasText().to(factory::setDatabaseType);
                factory.afterPropertiesSet();
                return factory.getObject();
            }

        }

    }

}
