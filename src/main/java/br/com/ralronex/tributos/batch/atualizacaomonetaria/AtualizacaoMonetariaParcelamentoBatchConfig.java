/*
 * Defines a Spring Batch job for monetary update of installment debts. The job checks its launch
 * parameters, attaches the job listener and runs a single step. That step reads
 * DebitoParaAtualizarDTO items, turns each into a collection of AtualizacaoMonetariaItem, and
 * hands the results to the writer in chunks. Spring injects the reader, processor, writer and
 * listener beans by type.
 */
package br.com.ralronex.tributos.batch.atualizacaomonetaria;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItem;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitoParaAtualizarDTO;

import java.util.Collection;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AtualizacaoMonetariaParcelamentoBatchConfig
{

  /**
   * The job is registered under the name taken from JobType and can also be injected by this
   * qualifier; the validator runs before the job starts, so a launch that fails validation never
   * reaches the listener or the step.
   */
  @Qualifier("AtualizacaoMonetariaParcelamentoBatchJob")
  @Bean
  public Job
  atualizacaoMonetariaParcelamentoBatchJob(final JobBuilderFactory jobBuilderFactory,
                                           final AtualizacaoMonetariaParcelamentoBatchListener listener,
                                           final Step atualizacaoMonetariaParcelamentoStep)
  {
    final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // A launch without identifier, idAtualizacaoMonetaria or params is rejected; because optional
    // keys are set, any key outside these four is rejected too.
    validator.setRequiredKeys(new String[] { "identifier", "idAtualizacaoMonetaria", "params" });
    validator.setOptionalKeys(new String[] { "timestamp" });

    return jobBuilderFactory.get(JobType.ATUALIZACAO_MONETARIA_PARCELAMENTO.getTipo())
                            .validator(validator)
                            .listener(listener)
                            .start(atualizacaoMonetariaParcelamentoStep)
                            .build();
  }

  @Bean
  public Step
  atualizacaoMonetariaParcelamentoStep(final StepBuilderFactory stepBuilderFactory,
                                       final AtualizacaoMonetariaParcelamentoBatchReader reader,
                                       final AtualizacaoMonetariaParcelamentoBatchProcessor processor,
                                       final AtualizacaoMonetariaParcelamentoBatchWriter writer)
  {
    // One listener instance covers item failures in the read, process and write phases of this
    // step.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory.get("atualizacaoMonetariaParcelamentoStep")
                             .<DebitoParaAtualizarDTO, Collection<AtualizacaoMonetariaItem>>chunk(100)
                             .reader(reader)
                             .processor(processor)
                             .writer(writer)
                             .listener((ItemReadListener) defaultItemFailureListener)
                             .listener((ItemProcessListener) defaultItemFailureListener)
                             .listener((ItemWriteListener) defaultItemFailureListener)
                             .build();
  }

}
