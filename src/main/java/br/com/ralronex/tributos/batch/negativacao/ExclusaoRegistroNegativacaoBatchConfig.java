/*
 * Wires a multi-threaded Spring Batch job that reads negativacao ids, hands each to the processor,
 * and ends with a writer that does nothing, while the job listener reports start and outcome. The
 * synchronized reader wraps the JDBC cursor reader so the threads of the step-scoped executor can
 * share it. The executor's size comes from the optional "threads" job parameter. Chunks of one
 * item mean each id is processed and committed on its own.
 */
package br.com.ralronex.tributos.batch.negativacao;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.batch.item.support.SynchronizedItemStreamReader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ExclusaoRegistroNegativacaoBatchConfig {

    /**
     * Job parameter key that the executor bean reads to size its thread pool.
     */
    private static final String THREADS = "threads";

    /**
     * The RunIdIncrementer adds a new run.id on each launch, so the job can start again as a new
     * instance with otherwise equal parameters.
     */
    @Bean
    @Qualifier("exclusaoRegistroNegativacaoBatchJob")
    public Job exclusaoRegistroNegativacaoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                   Step exclusaoRegistroNegativacaoBatchStep,
                                                   ExclusaoRegistroNegativacaoJobListener exclusaoRegistroNegativacaoJobListener) {
        return jobBuilderFactory.get(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO.getTipo())
                .listener(exclusaoRegistroNegativacaoJobListener)
                .incrementer(new RunIdIncrementer())
                .start(exclusaoRegistroNegativacaoBatchStep)
                .build();
    }

    /**
     * With a chunk size of 1, each id gets its own transaction, so one failing item does not roll
     * back the others, and the task executor runs these chunks in parallel threads.
     * allowStartIfComplete lets this step run again even when an earlier execution of it
     * completed.
     */
    @Bean
    public Step exclusaoRegistroNegativacaoBatchStep(StepBuilderFactory stepBuilderFactory,
                                                     SynchronizedItemStreamReader<Long> exclusaoRegistroNegativacaoSynchronizedReader,
                                                     ExclusaoRegistroNegativacaoBatchProcessor exclusaoRegistroNegativacaoBatchProcessor,
                                                     ExclusaoRegistroNegativacaoBatchWriter exclusaoRegistroNegativacaoBatchWriter,
                                                     @Qualifier("exclusaoNegativacaoTaskExecutor") TaskExecutor exclusaoNegativacaoTaskExecutor) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("exclusaoRegistroNegativacaoBatchStep")
                .<Long, NegativacaoResumoDTO>chunk(1)
                .reader(exclusaoRegistroNegativacaoSynchronizedReader)
                .processor(exclusaoRegistroNegativacaoBatchProcessor)
                .writer(exclusaoRegistroNegativacaoBatchWriter)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .taskExecutor(exclusaoNegativacaoTaskExecutor)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

    /**
     * JdbcCursorItemReader is not thread-safe, so the multi-threaded step reads through this
     * wrapper, which serializes read calls on the delegate.
     */
    @Bean
    public SynchronizedItemStreamReader<Long> exclusaoRegistroNegativacaoSynchronizedReader(
            ExclusaoRegistroNegativacaoBatchReader exclusaoRegistroNegativacaoBatchReader) {
        SynchronizedItemStreamReader<Long> reader = new SynchronizedItemStreamReader<>();
        reader.setDelegate(exclusaoRegistroNegativacaoBatchReader);
        return reader;
    }

    /**
     * Step scope is what makes jobParameters resolvable here, and it builds a fresh pool for each
     * step execution.
     */
    @Bean(value = "exclusaoNegativacaoTaskExecutor")
    @StepScope
    public TaskExecutor exclusaoNegativacaoTaskExecutor(@Value("#{jobParameters['" + THREADS + "']}") Long threads) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Without the parameter the pool has 5 threads. Core and max are equal, so the pool stays
        // fixed; for example, threads=8 gives exactly 8 workers.
        int totalThreads = (threads != null ? threads.intValue() : 5);
        executor.setCorePoolSize(totalThreads);
        executor.setMaxPoolSize(totalThreads);
        executor.setThreadNamePrefix("exclusao-negativacao-");
        // Each task handed to the pool is wrapped by MultitenantTaskDecorator before it runs.
        executor.setTaskDecorator(new MultitenantTaskDecorator());
        executor.initialize();
        return executor;
    }

}
