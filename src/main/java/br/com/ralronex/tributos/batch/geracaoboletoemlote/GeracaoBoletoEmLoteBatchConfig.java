/*
 * Wires the batch job that generates boletos for one lot. The job needs an idLote parameter and
 * runs a master step. That step hands ranges of pending item ids from the partitioner to copies of
 * a chunked slave step running on a thread pool. In each copy the reader yields item ids, the
 * processor generates the boletos for each id, and the writer flushes the persistence context
 * every 10 items. Under the test profile the master step bean is instead a single unpartitioned
 * step built from the same reader, processor and writer.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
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
public class GeracaoBoletoEmLoteBatchConfig {

  @Qualifier("geracaoBoletoEmLoteJob")
  @Bean
  public Job geracaoBoletoEmLoteJob(
      JobBuilderFactory jobBuilderFactory,
      Step geracaoBoletoEmLoteMasterStep,
      GeracaoBoletoEmLoteJobListener listener) {

    // Launches without idLote are rejected; the listener, the reader and the partitioner all read
    // that key.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[] {"idLote"});

    // When the launcher goes through the incrementer, RunIdIncrementer adds a fresh run.id, so the
    // same idLote can start a new job instance.
    return jobBuilderFactory
        .get(JobType.GERACAO_BOLETO_EM_LOTE.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(geracaoBoletoEmLoteMasterStep)
        .build();
  }

  @Bean(name = "geracaoBoletoEmLoteMasterStep")
  @Profile("!test")
  public Step geracaoBoletoEmLoteMasterStep(
      StepBuilderFactory stepBuilderFactory,
      GeracaoBoletoEmLoteRangePartitioner partitioner,
      @Qualifier("geracaoBoletoEmLoteSlaveStep") Step geracaoBoletoEmLoteSlaveStep,
      @Qualifier("geracaoBoletoEmLoteTaskExecutor") TaskExecutor geracaoBoletoEmLoteTaskExecutor,
      @Lazy JobRepository jobRepository) {
    // The partitioner builds its ranges from the threads job parameter, so gridSize(10) does not
    // fix the number of partitions. Each range runs as its own execution of the slave step on the
    // executor.
    return stepBuilderFactory
        .get("geracaoBoletoEmLoteMasterStep")
        .partitioner(geracaoBoletoEmLoteSlaveStep.getName(), partitioner)
        .splitter(getSplitter(geracaoBoletoEmLoteSlaveStep, jobRepository, partitioner))
        .step(geracaoBoletoEmLoteSlaveStep)
        .gridSize(10)
        .taskExecutor(geracaoBoletoEmLoteTaskExecutor)
        .build();
  }

  @Bean(name = "geracaoBoletoEmLoteSlaveStep")
  public Step geracaoBoletoEmLoteSlaveStep(
      StepBuilderFactory stepBuilderFactory,
      GeracaoBoletoEmLoteBatchProcessor processor,
      GeracaoBoletoEmLoteBatchReader reader,
      GeracaoBoletoEmLoteBatchWriter writer) {

    // One listener object is registered as read, process and write listener. The casts select the
    // builder's typed listener overloads.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("geracaoBoletoEmLoteSlaveStep")
        .<Long, Long>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super Long>) defaultItemFailureListener)
        .build();
  }

  /**
   * Takes the master step's bean name, so the job starts this step under the test profile. With no
   * partition context the reader gets null minId and maxId and reads the whole lot.
   */
  @Bean(name = "geracaoBoletoEmLoteMasterStep")
  @Profile("test")
  public Step geracaoBoletoEmLoteStep(
      StepBuilderFactory stepBuilderFactory,
      GeracaoBoletoEmLoteBatchProcessor processor,
      GeracaoBoletoEmLoteBatchReader reader,
      GeracaoBoletoEmLoteBatchWriter writer) {

    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("geracaoBoletoEmLoteStep")
        .<Long, Long>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super Long>) defaultItemFailureListener)
        .build();
  }

  @Bean(name = "geracaoBoletoEmLoteTaskExecutor")
  @StepScope
  @Profile("!test")
  public TaskExecutor geracaoBoletoEmLoteTaskExecutor(
      @Value("#{jobParameters['threads']}") Long threads) {
    // Step scope lets jobParameters['threads'] be resolved when the step runs. Equal core and max
    // sizes make a fixed pool: threads=8 gives 8 threads, and no parameter gives 5.
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    int pool = threads != null ? threads.intValue() : 5;
    executor.setCorePoolSize(pool);
    executor.setMaxPoolSize(pool);
    executor.setThreadNamePrefix("geracao-boleto-em-lote-");
    executor.setTaskDecorator(new MultitenantTaskDecorator());
    executor.initialize();
    return executor;
  }

  /**
   * Builds the splitter that turns the partitioner's map into step executions.
   * allowStartIfComplete is false, so on restart partitions that already completed are not run
   * again.
   */
  public SimpleStepExecutionSplitter getSplitter(
      Step geracaoBoletoEmLoteSlaveStep, JobRepository jobRepository, Partitioner partitioner) {
    String GRID_SIZE = "SimpleStepExecutionSplitter.GRID_SIZE";

    return new SimpleStepExecutionSplitter(
        jobRepository, false, geracaoBoletoEmLoteSlaveStep.getName(), partitioner) {

      @Override
      @NotNull
      public Set<StepExecution> split(@NotNull StepExecution stepExecution, int gridSize)
          throws JobExecutionException {
        // A grid size stored as an Integer is rewritten as a Long before the superclass reads it,
        // because ExecutionContext.getLong casts the stored value to Long.
        ExecutionContext context = stepExecution.getExecutionContext();
        if (context.containsKey(GRID_SIZE) && context.get(GRID_SIZE) instanceof Integer) {
          context.putLong(GRID_SIZE, ((Integer) Objects.requireNonNull(context.get(GRID_SIZE))).longValue());
        }
        return super.split(stepExecution, gridSize);
      }
    };
  }
}
