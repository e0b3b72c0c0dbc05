/*
 * Wires a one-step Spring Batch job that reads estorno rows, turns each row into a typed estorno
 * record, and writes the records in chunks of 10000. The job first checks that its four required
 * parameters are present, then attaches a job listener and a run-id incrementer, and starts the
 * step. The step registers one DefaultItemFailureListener under three listener roles, alongside
 * the monthly-movement step listener.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;

import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EstornoAtualizacaoCreditoBatchConfig {

  @Qualifier("estornoAtualizacaoCreditoBatchJob")
  @Bean
  public Job estornoAtualizacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory,
      EstornoAtualizacaoCreditoJobListener listener, Step estornoAtualizacaoCreditoStep) {

    // All four keys are required and no optional keys are declared. With an empty optional list,
    // DefaultJobParametersValidator does not reject extra keys, so the run.id added by the
    // incrementer passes validation.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
        new String[]{"entidade", "dataInicial", "dataFinal", "exercicio"},
        new String[]{});

    return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ATUALIZACAO_CREDITO.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(estornoAtualizacaoCreditoStep)
        .build();
  }

  @Bean
  public Step estornoAtualizacaoCreditoStep(StepBuilderFactory stepBuilderFactory,
      EstornoAtualizacaoCreditoBatchReader reader, EstornoAtualizacaoCreditoBatchProcessor processor,
      EstornoAtualizacaoCreditoBatchWriter writer, MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

    // A single instance is passed three times. Each cast selects a different listener(...)
    // overload, so this one object receives read, write and step events.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory.get("estornoAtualizacaoCreditoStep")
        .<EstornoAtualizacaoCreditoConsultaDTO, EstornoTipoAtualizacaoCredito>chunk(10000)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super EstornoAtualizacaoCreditoConsultaDTO>) defaultItemFailureListener)
        .listener((StepExecutionListener) defaultItemFailureListener)
        .listener((ItemWriteListener<? super EstornoTipoAtualizacaoCredito>) defaultItemFailureListener)
        .listener(movimentacaoMensalStepListener)
        .allowStartIfComplete(Boolean.TRUE)
        .build();
  }

}
