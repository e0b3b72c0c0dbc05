/*
 * Wires the PGFN file import as a Spring Batch job with a single step. The job will not start
 * unless both idArquivoPgfn and idArquivo are supplied. ImportacaoArquivoPgfnJobListener runs
 * around the whole job. The step reads, processes and writes PGFN items in chunks of 500, with one
 * shared failure listener attached to the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImportacaoArquivoPgfnBatchConfig {

  @Qualifier("importacaoArquivoPgfnBatchJob")
  @Bean
  public Job importacaoArquivoPgfnBatchJob(final JobBuilderFactory jobBuilderFactory,
      final Step importacaoArquivoPgfnStep, final ImportacaoArquivoPgfnJobListener listener) {

    final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // Only required keys are set here, so extra parameters are accepted. A launch missing either
    // key fails validation before any step runs.
    validator.setRequiredKeys(new String[]{"idArquivoPgfn", "idArquivo"});

    // The job name comes from JobType. When the launcher applies the RunIdIncrementer, it adds a
    // fresh run.id, so the same file ids can start a new job instance.
    return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_PGFN.getTipo())
        .incrementer(new RunIdIncrementer())
        .start(importacaoArquivoPgfnStep)
        .validator(validator)
        .listener(listener)
        .build();
  }

  @Bean
  public Step importacaoArquivoPgfnStep(final StepBuilderFactory stepBuilderFactory,
      final ImportacaoArquivoPgfnReader reader,
      final ImportacaoArquivoPgfnProcessor processor,
      final ImportacaoArquivoPgfnBatchWriter writer) {

    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    // Up to 500 items are read and processed, then handed to the writer together in one
    // transaction, and a failure rolls back that whole chunk. Each cast picks the listener
    // overload for one interface, so the same instance receives read, process and write events.
    return stepBuilderFactory.get("importacaoArquivoPgfnStep")
        .<PgfnArquivoItemDTO, PgfnArquivoItemEntityDTO>chunk(500)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super PgfnArquivoItemDTO>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super PgfnArquivoItemDTO, ? super PgfnArquivoItemEntityDTO>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super PgfnArquivoItemEntityDTO>) defaultItemFailureListener)
        .build();
  }
}
