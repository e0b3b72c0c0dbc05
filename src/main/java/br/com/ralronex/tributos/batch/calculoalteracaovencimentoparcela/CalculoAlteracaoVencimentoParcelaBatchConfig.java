/*
 * Defines the due-date change job and its step as Spring beans. The job checks its parameters,
 * attaches the notification listener and starts the step. The step reads Long ids, the processor
 * turns each one into a CalculoLoteImpressaoItemDTO, and the writer receives those items in
 * chunks.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.domain.JobType;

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

/**
 * Wires the job that changes installment due dates for every print-batch item of one calculation.
 * It is a single chunked step with no partitioning.
 */
@Configuration
public class CalculoAlteracaoVencimentoParcelaBatchConfig {

  @Qualifier("calculoAlteracaoVencimentoParcelaBatchJob")
  @Bean
  public Job calculoAlteracaoVencimentoParcelaBatchJob(
      JobBuilderFactory jobBuilderFactory,
      CalculoAlteracaoVencimentoParcelaJobListener listener,
      Step calculoAlteracaoVencimentoParcelaStep
  ) {
    final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // A launch missing idCalculo or parcelasJson is rejected by the validator before any step
    // runs.
    validator.setRequiredKeys(new String[]{"idCalculo", "parcelasJson"});

    // The job is named after the JobType value, not the bean name. RunIdIncrementer adds a fresh
    // run id, so a new launch with the same idCalculo and parcelasJson creates a new job instance
    // and is not refused as already complete.
    Job calculoGeracaoCarne = jobBuilderFactory
        .get(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(calculoAlteracaoVencimentoParcelaStep)
        .build();
    return calculoGeracaoCarne;
  }

  @Bean
  public Step calculoAlteracaoVencimentoParcelaStep(StepBuilderFactory stepBuilderFactory,
      CalculoAlteracaoVencimentoParcelaBatchProcessor processor,
      CalculoAlteracaoVencimentoParcelaBatchReader reader,
      CalculoAlteracaoVencimentoParcelaBatchWriter writer
  ) {
    // One listener instance covers read, process and write failures. Each cast selects which
    // listener overload of the step builder receives it.
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
    // Each chunk reads and processes up to ten ids and writes them in one transaction. For
    // example, 25 ids give chunks of 10, 10 and 5. The step has no skip or retry, so an exception
    // rolls back its chunk and fails the step.
    return stepBuilderFactory
        .get("calculoAlteracaoVencimentoParcelaStep")
        .<Long, CalculoLoteImpressaoItemDTO>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super CalculoLoteImpressaoItemDTO>) defaultItemFailureListener)
        .build();
  }

}
