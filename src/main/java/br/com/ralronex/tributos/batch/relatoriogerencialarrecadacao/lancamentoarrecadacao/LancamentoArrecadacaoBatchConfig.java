/*
 * Defines the Spring Batch job that rebuilds the yearly collection record for one entidade and
 * exercicio. It has a single step that reads month requests, turns each into an ArrecadacaoAnual
 * and saves it. The job bean takes the step bean and the job listener, so the notifications and
 * the execution stamp wrap the whole run.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoRequest;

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
public class LancamentoArrecadacaoBatchConfig {

  @Qualifier("lancamentoArrecadacaoBatchJob")
  @Bean
  public Job lancamentoArrecadacaoBatchJob(
      JobBuilderFactory jobBuilderFactory,
      Step lancamentoArrecadacaoStep,
      LancamentoArrecadacaoJobListener listener) {

    // The launch is rejected when entidade or exercicio is missing, and the reader, processor,
    // writer and listener all read both keys.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[] {"entidade", "exercicio"});

    return jobBuilderFactory.get(JobType.LANCAMENTO_ARRECADACAO.getTipo())
        .incrementer(new RunIdIncrementer())
        .start(lancamentoArrecadacaoStep)
        .validator(validator)
        .listener(listener)
        .build();
  }

  @Bean
  public Step lancamentoArrecadacaoStep(
      StepBuilderFactory stepBuilderFactory,
      LancamentoArrecadacaoReader reader,
      LancamentoArrecadacaoProcessor processor,
      LancamentoArrecadacaoBatchWriter writer) {

    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory
        .get("lancamentoArrecadacaoStep")
        .<AnaliseArrecadacaoRequest, ArrecadacaoAnual>chunk(1)
        .processor(processor)
        .reader(reader)
        .writer(writer)
        .listener((ItemReadListener) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener) defaultItemFailureListener)
        .build();
  }
}
