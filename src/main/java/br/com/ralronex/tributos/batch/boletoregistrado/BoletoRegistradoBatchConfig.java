/*
 * Wires the boleto registration job. A job that requires idCalculo runs a partitioned master step,
 * which hands each boleto id range to the slave step on a thread pool sized by the threads job
 * parameter. The slave step reads rows in chunks of 500, turns each row into a Bloqueto through
 * the processor and saves the chunk through the writer. One DefaultItemFailureListener receives
 * the read, process and write callbacks. The job listener sends notifications before and after the
 * whole run.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.BoletoRegistradoBatchDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class BoletoRegistradoBatchConfig {

  @Qualifier("boletoRegistradoBatchJob")
  @Bean
  public Job boletoRegistradoBatchJob(
      JobBuilderFactory jobBuilderFactory,
      BoletoRegistradoBatchListener listener,
      Step boletoRegistradoMasterStep) {
    // Launching without idCalculo fails validation before any step runs. The reader, the
    // partitioner and the listener all read that key.
    var validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[] {"idCalculo"});
    return jobBuilderFactory
        .get(JobType.BOLETO_REGISTRADO.getTipo())
        .validator(validator)
        .listener(listener)
        .start(boletoRegistradoMasterStep)
        .build();
  }

  /**
   * Each entry returned by the partitioner becomes one slave step execution, whose step context
   * carries that entry's minId and maxId. gridSize(1) is only the value passed to partition(), and
   * BoletoRegistradoRangePartitioner ignores it.
   */
  @Bean(name = "boletoRegistradoMasterStep")
  public Step boletoRegistradoMasterStep(
      StepBuilderFactory stepBuilderFactory,
      BoletoRegistradoBatchPartitionerHolder.Type partitioner,
      Step boletoRegistradoSlaveStep,
      @Qualifier("boletoRegistradoTaskExecutor") TaskExecutor boletoRegistradoTaskExecutor) {
    // Partitioner gera range de ids
    return stepBuilderFactory
        .get("boletoRegistradoMasterStep")
        .partitioner(boletoRegistradoSlaveStep.getName(), partitioner)
        .step(boletoRegistradoSlaveStep)
        .gridSize(1)
        .taskExecutor(boletoRegistradoTaskExecutor)
        .build();
  }

  @Bean
  public Step boletoRegistradoSlaveStep(
      StepBuilderFactory stepBuilderFactory,
      BoletoRegistradoBatchReader boletoRegistradoReader,
      BoletoRegistradoBatchProcessor boletoRegistradoBatchProcessor,
      BoletoRegistradoBatchWriter boletoRegistradoBatchWriter) {
    // One instance backs all three registrations below. The casts select the typed listener()
    // overloads, so it receives read, process and write callbacks.
    var defaultItemFailureListener = new DefaultItemFailureListener();
    return stepBuilderFactory
        .get("boletoRegistradoSlaveStep")
        .<BoletoRegistradoBatchDTO, Bloqueto>chunk(500)
        .reader(boletoRegistradoReader)
        .processor(boletoRegistradoBatchProcessor)
        .writer(boletoRegistradoBatchWriter)
        .listener((ItemReadListener) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super Bloqueto>) defaultItemFailureListener)
        .build();
  }

  /**
   * Step scope delays creation until a step runs, so the threads job parameter can be read. Core
   * and max sizes are equal, which gives a fixed pool of that size, or 1 when the parameter is
   * absent. Each task passes through MultitenantTaskDecorator.
   */
  @Bean(name = "boletoRegistradoTaskExecutor")
  @StepScope
  public TaskExecutor boletoRegistradoTaskExecutor(
      @Value("#{jobParameters['threads']}") Long threads) {
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    var pool = threads != null ? threads.intValue() : 1;
    executor.setCorePoolSize(pool);
    executor.setMaxPoolSize(pool);
    executor.setThreadNamePrefix("boleto-registrado-");
    executor.setTaskDecorator(new MultitenantTaskDecorator());
    executor.initialize();
    return executor;
  }
}
