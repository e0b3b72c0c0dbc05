/*
 * Wires the batch job that generates débitos for one cálculo. The job checks its parameters, then
 * starts a master step that partitions the work. Each partition runs a chunk step that reads
 * cadastro ids, turns each one into a CalculoCadastro with its débito, and writes the results.
 * Under the test profile the master step bean is replaced by a single unpartitioned chunk step
 * with the same bean name, so the job definition stays the same. The thread pool that runs
 * partitions is built per step from the threads job parameter, and a custom splitter converts the
 * stored grid size before each split.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.batch.core.partition.support.Partitioner;
import org.springframework.batch.core.partition.support.SimpleStepExecutionSplitter;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class GeracaoDebitoCalculoBatchConfig {

    /**
     * A launch fails validation unless both idCalculo and entidade are present. The
     * RunIdIncrementer lets a launcher that uses the incrementer start a fresh job instance with
     * the same idCalculo and entidade.
     */
    @Qualifier("geracaoDebitoCalculoBatchJob")
    @Bean
    public Job geracaoDebitoCalculoBatchJob(final JobBuilderFactory jobBuilderFactory,
            final Step geracaoDebitoCalculoMasterStep, final GeracaoDebitoCalculoJobListener listener) {
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] {"idCalculo", "entidade"});

        return jobBuilderFactory.get(JobType.GERACAO_DEBITO_CALCULO.getTipo()).validator(validator)
                .listener(listener).incrementer(new RunIdIncrementer())
                .start(geracaoDebitoCalculoMasterStep)
                .build();
    }

    /**
     * Partitions the slave step with the range partitioner. gridSize(1) is only the value handed
     * to the partitioner. The resulting partitions run on the step-scoped executor, so they run
     * concurrently up to its pool size.
     */
    @Bean(name = "geracaoDebitoCalculoMasterStep")
    @Profile("!test")
    public Step geracaoDebitoCalculoMasterStep(final StepBuilderFactory stepBuilderFactory,
                                               final GeracaoDebitoCalculoRangePartitioner partitioner,
                                               @Qualifier("geracaoDebitoCalculoSlaveStep") final Step geracaoDebitoCalculoSlaveStep,
                                               @Qualifier("geracaoDebitoCalculoTaskExecutor") final TaskExecutor geracaoDebitoCalculoTaskExecutor,
                                               @Lazy final JobRepository jobRepository) {
        return stepBuilderFactory.get("geracaoDebitoCalculoMasterStep")
                .partitioner(geracaoDebitoCalculoSlaveStep.getName(), partitioner)
                .splitter(getSplitter(geracaoDebitoCalculoSlaveStep, jobRepository, partitioner))
                .step(geracaoDebitoCalculoSlaveStep)
                .gridSize(1).taskExecutor(geracaoDebitoCalculoTaskExecutor)
                .build();
    }

    /**
     * Handles 10 items per chunk: ten ids are read and processed, then written together in one
     * transaction. One DefaultItemFailureListener instance is registered three times. Each cast
     * selects the builder's typed listener overload, so the same instance receives read, process
     * and write events.
     */
    @Bean(name = "geracaoDebitoCalculoSlaveStep")
    public Step geracaoDebitoCalculoSlaveStep(final StepBuilderFactory stepBuilderFactory,
                                              final GeracaoDebitoCalculoBatchProcessor processor,
                                              final GeracaoDebitoCalculoBatchReader reader,
                                              final GeracaoDebitoCalculoBatchWriter writer) {
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("geracaoDebitoCalculoSlaveStep")
                .<Long, CalculoCadastro>chunk(10)
                .reader(reader).processor(processor).writer(writer)
                .listener((ItemReadListener<Long>) defaultItemFailureListener)
                .listener((ItemProcessListener<Long, CalculoCadastro>) defaultItemFailureListener)
                .listener((ItemWriteListener<CalculoCadastro>) defaultItemFailureListener)
                .build();
    }

    /**
     * Uses the same chunk setup as the slave step but without partitioning. The reader therefore
     * gets no minId or maxId and reads every eligible row of the cálculo in one step.
     */
    @Bean(name = "geracaoDebitoCalculoMasterStep")
    @Profile("test")
    public Step geracaoDebitoCalculoStep(final StepBuilderFactory stepBuilderFactory,
                                         final GeracaoDebitoCalculoBatchProcessor processor,
                                         final GeracaoDebitoCalculoBatchReader reader,
                                         final GeracaoDebitoCalculoBatchWriter writer) {
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("geracaoDebitoCalculoStep")
                .<Long, CalculoCadastro>chunk(10)
                .reader(reader).processor(processor).writer(writer)
                .listener((ItemReadListener<Long>) defaultItemFailureListener)
                .listener((ItemProcessListener<Long, CalculoCadastro>) defaultItemFailureListener)
                .listener((ItemWriteListener<CalculoCadastro>) defaultItemFailureListener)
                .build();
    }

    /**
     * Step scope delays creation until a step runs, so the threads job parameter can be injected.
     * Without that parameter the pool has one thread. Core and max size are equal, so threads=4
     * gives exactly 4 threads. Each submitted task is wrapped by MultitenantTaskDecorator before
     * it runs on a pool thread.
     */
    @Bean(name = "geracaoDebitoCalculoTaskExecutor")
    @StepScope
    @Profile("!test")
    public TaskExecutor geracaoDebitoCalculoTaskExecutor(@Value("#{jobParameters['threads']}") final Long threads) {
        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        final int pool = threads != null ? threads.intValue() : 1;
        executor.setCorePoolSize(pool);
        executor.setMaxPoolSize(pool);
        executor.setThreadNamePrefix("geracao-debito-calculo-");
        executor.setTaskDecorator(new MultitenantTaskDecorator());
        executor.initialize();
        return executor;
    }

    /**
     * Binds the splitter to the slave step name with allowStartIfComplete set to false. When a
     * failed job is restarted, partitions that already completed are therefore not run again.
     */
    public SimpleStepExecutionSplitter getSplitter(final Step geracaoDebitoCalculoSlaveStep,
                                                   final JobRepository jobRepository,
                                                   final Partitioner partitioner) {
        final String GRID_SIZE = "SimpleStepExecutionSplitter.GRID_SIZE";

        return new SimpleStepExecutionSplitter(jobRepository, false, geracaoDebitoCalculoSlaveStep.getName(),
                partitioner) {

            @NotNull
            @Override
            public Set<StepExecution> split(@NotNull final StepExecution stepExecution, final int gridSize)
                    throws JobExecutionException {
                // Grid size stored as Integer is converted to Long before splitting
                ExecutionContext context = stepExecution.getExecutionContext();
                // The superclass reads this key with ExecutionContext.getLong, which casts the
                // stored value to Long, so an Integer here would throw ClassCastException when a
                // stored grid size is reused. Rewriting the value as a Long keeps that path
                // working.
                if (context.containsKey(GRID_SIZE) && context.get(GRID_SIZE) instanceof Integer) {
                    context.putLong(GRID_SIZE, ((Integer) Objects.requireNonNull(context.get(GRID_SIZE))).longValue());
                }
                return super.split(stepExecution, gridSize);
            }
        };
    }
}
