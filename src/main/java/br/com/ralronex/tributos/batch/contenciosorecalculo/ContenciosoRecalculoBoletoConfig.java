/*
 * Builds the batch job that makes boletos or carnês for a contencioso's recalculated debits. It
 * has one chunked step: the reader loads ContenciosoDebito rows, the processor turns each into
 * bloquetos or a carnê request, and the writer adds the PDFs to a temporary zip. A job listener
 * sends notifications around the run and uploads the zip at the end.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoGerarBoletoBatchDTO;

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
public class ContenciosoRecalculoBoletoConfig {
  @Qualifier("contenciosoRecalculoBoletoBatchJob")
  @Bean
  public Job contenciosoRecalculoBoletoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                Step contenciosoRecalculoBoletoStep, ContenciosoRecalculoBoletoJobListener listener) {
    // Only these three keys are checked at launch. The processor and the writer also read
    // gerarCarne, and the writer reads nomeArquivo; a missing gerarCarne shows up later, in their
    // beforeStep, through Objects.requireNonNull.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[]{"idContencioso", "debitosRecalculo", "formasDePagamento"});
    // The job name comes from the JobType constant. RunIdIncrementer adds a fresh run.id when the
    // job is started through its next-parameters path, so repeated launches with the same business
    // parameters get distinct instances.
    return jobBuilderFactory.get(JobType.CONTENCIOSO_RECALCULO_BOLETO.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(contenciosoRecalculoBoletoStep)
        .build();
  }

  @Bean
  public Step contenciosoRecalculoBoletoStep(StepBuilderFactory stepBuilderFactory,
                                             ContenciosoRecalculoBoletoReader reader,
                                             ContenciosoRecalculoBoletoProcessor processor,
                                             ContenciosoRecalculoBoletoWriter writer) {
    // One DefaultItemFailureListener instance is registered three times. Each cast picks the read,
    // process or write listener overload of the step builder.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
    // The step commits every 10 items, so the writer receives at most 10 DTOs per call. This chunk
    // size is separate from the reader's page size of 50.
    return stepBuilderFactory.get("contenciosoRecalculoBoletoStep")
        .<ContenciosoDebito, ContenciosoRecalculoGerarBoletoBatchDTO>chunk(10)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super ContenciosoDebito>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super ContenciosoDebito, ? super ContenciosoRecalculoGerarBoletoBatchDTO>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super ContenciosoRecalculoGerarBoletoBatchDTO>) defaultItemFailureListener)
        .build();
  }
}
