/*
 * Defines the carne generation job: it requires the idCalculo parameter, runs
 * CalculoGeracaoCarneJobListener around the job and starts with the bean named
 * calculoGeracaoCarneMasterStep. Outside the test profile that bean is a partitioned step in which
 * CalculoGeracaoCarneRangePartitioner splits the work into executions of a chunked worker step,
 * run on a step-scoped thread pool. In the test profile a plain chunked step with the same reader,
 * processor and writer takes that bean name instead. A custom splitter rewrites the stored grid
 * size as a Long before the standard split runs.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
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
public class CalculoGeracaoCarneBatchConfig {

  @Qualifier("calculoGeracaoCarneBatchJob")
  @Bean
  public Job calculoGeracaoCarneBatchJob(
      JobBuilderFactory jobBuilderFactory,
      CalculoGeracaoCarneJobListener listener,
      Step calculoGeracaoCarneMasterStep
  ) {
    final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // A launch without idCalculo fails validation before any step runs.
    validator.setRequiredKeys(new String[]{"idCalculo"});

    Job calculoGeracaoCarne = jobBuilderFactory
        .get(JobType.CALCULO_GERACAO_CARNE.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(calculoGeracaoCarneMasterStep)
        .build();

    return calculoGeracaoCarne;
  }

  @Bean(name = "calculoGeracaoCarneMasterStep")
  @Profile("!test")
  public Step calculoGeracaoCarneMasterStep(
      StepBuilderFactory stepBuilderFactory,
      CalculoGeracaoCarneRangePartitioner partitioner,
      @Qualifier("calculoGeracaoCarneSlaveStep") Step calculoGeracaoCarneSlaveStep,
      @Qualifier("calculoGeracaoCarneTaskExecutor") TaskExecutor calculoGeracaoCarneTaskExecutor,
      @Lazy JobRepository jobRepository
  ) {
    return stepBuilderFactory
        .get("calculoGeracaoCarneMasterStep")
        .partitioner(calculoGeracaoCarneSlaveStep.getName(), partitioner)
        .splitter(getSplitter(calculoGeracaoCarneSlaveStep, jobRepository, partitioner))
        .step(calculoGeracaoCarneSlaveStep)
        .gridSize(1)
        .taskExecutor(calculoGeracaoCarneTaskExecutor)
        .build();
  }

  @Bean(name = "calculoGeracaoCarneSlaveStep")
  public Step calculoGeracaoCarneSlaveStep(
      StepBuilderFactory stepBuilderFactory,
      CalculoGeracaoCarneBatchProcessor processor,
      CalculoGeracaoCarneBatchReader reader,
      CalculoGeracaoCarneBatchWriter writer
  ) {
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("calculoGeracaoCarneSlaveStep")
        .<Long, CalculoLoteImpressaoItemDTO>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super CalculoLoteImpressaoItemDTO>) defaultItemFailureListener)
        .build();
  }

  /**
   * Shares the bean name with the partitioned step, so under the test profile the job runs this
   * step with no partitioning and no task executor.
   */
  @Bean(name = "calculoGeracaoCarneMasterStep")
  @Profile("test")
  public Step calculoGeracaoCarneStep(
      StepBuilderFactory stepBuilderFactory,
      CalculoGeracaoCarneBatchProcessor processor,
      CalculoGeracaoCarneBatchReader reader,
      CalculoGeracaoCarneBatchWriter writer
  ) {
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("calculoGeracaoCarneStep")
        .<Long, CalculoLoteImpressaoItemDTO>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super CalculoLoteImpressaoItemDTO>) defaultItemFailureListener)
        .build();
  }

  /**
   * Step scope lets the pool size come from each run's job parameters.
   */
  @StepScope
  @Bean(name = "calculoGeracaoCarneTaskExecutor")
  @Profile("!test")
  public TaskExecutor calculoGeracaoCarneTaskExecutor(
      @Value("#{jobParameters['threads']}") Long threads) {
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    // Without a threads parameter the pool has one thread; with threads=4 core and max are both 4,
    // so at most four partitions run at once.
    final int pool = threads != null ? threads.intValue() : 1;
    executor.setCorePoolSize(pool);
    executor.setMaxPoolSize(pool);
    executor.setThreadNamePrefix("calculo-carne-");
    // Every task submitted to the pool is wrapped by MultitenantTaskDecorator before it runs on a
    // pool thread.
    executor.setTaskDecorator(new MultitenantTaskDecorator());
    executor.initialize();
    return executor;
  }

  public SimpleStepExecutionSplitter getSplitter(Step calculoGeracaoCarneSlaveStep, JobRepository jobRepository, Partitioner partitioner){
    final String GRID_SIZE = "SimpleStepExecutionSplitter.GRID_SIZE";

    // false means partitions that already completed are not started again when a failed job is
    // restarted.
    return new SimpleStepExecutionSplitter(jobRepository, false,
        calculoGeracaoCarneSlaveStep.getName(), partitioner) {
      @Override
      @NotNull
      public Set<StepExecution> split(@NotNull StepExecution stepExecution, int gridSize)
          throws JobExecutionException {

        // Converte gridsize de integer para long
        ExecutionContext context = stepExecution.getExecutionContext();

        // The superclass reads SimpleStepExecutionSplitter.GRID_SIZE with a typed Long read and
        // uses it instead of the gridSize argument; an Integer stored there would fail that read,
        // so it is rewritten as a Long with the same value, for example 1 becomes 1L.
        if (context.containsKey(GRID_SIZE)) {
          Object gridSizeValue = context.get(GRID_SIZE);
          if (gridSizeValue instanceof Integer) {
            context.putLong(GRID_SIZE, ((Integer)Objects.requireNonNull(context.get(GRID_SIZE))).longValue());
          }
        }

        return super.split(stepExecution, gridSize);
      }
    };
  }

}
