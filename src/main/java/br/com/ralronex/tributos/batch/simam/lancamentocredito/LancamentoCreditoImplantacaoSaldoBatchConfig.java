/*
 * Wires a Spring Batch job that validates its launch parameters, runs a job-level listener and
 * then a single chunk-oriented step. The step reads LancamentoCreditoConsultaDTO items, converts
 * each one in the processor to a LancamentoCreditoTributo and hands them to the writer in batches.
 * One failure listener instance observes reads, processing and writes, and the monthly-movement
 * step listener is attached to the same step.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;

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
 * Builds the balance-setup (implantação de saldo) credit job: a single chunked step that turns
 * query rows into LancamentoCreditoTributo records.
 */
@Configuration
public class LancamentoCreditoImplantacaoSaldoBatchConfig {

  @Qualifier("lancamentoCreditoImplantacaoSaldoBatchJob")
  @Bean
  public Job lancamentoCreditoImplantacaoSaldoBatchJob(JobBuilderFactory jobBuilderFactory,
      LancamentoCreditoImplantacaoSaldoJobListener listener,
      Step lancamentoCreditoImplantacaoSaldoStep) {

    // The job is rejected before any step runs if entidade, exercicio or idControle is missing.
    // The reader and the processor use all three without null checks.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    validator.setRequiredKeys(new String[] {"entidade", "exercicio", "idControle"});

    // The job's name is the tipo string of the JobType constant, not the bean name.
    // RunIdIncrementer adds an incremented run.id when the next parameters are built, so a
    // relaunch with the same keys can start a new job instance.
    return jobBuilderFactory.get(JobType.SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(lancamentoCreditoImplantacaoSaldoStep)
        .build();
  }

  @Bean
  public Step lancamentoCreditoImplantacaoSaldoStep(StepBuilderFactory stepBuilderFactory,
      LancamentoCreditoImplantacaoSaldoBatchReader reader,
      LancamentoCreditoImplantacaoSaldoBatchProcessor processor,
      LancamentoCreditoBatchWriter writer,
      MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

    // A single instance handles all three kinds of failure callback. The casts below choose which
    // listener overload of the step builder registers it each time.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory.get("lancamentoCreditoImplantacaoSaldoStep")
        .<LancamentoCreditoConsultaDTO, LancamentoCreditoTributo>chunk(10000)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super LancamentoCreditoConsultaDTO>) defaultItemFailureListener)
        .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super LancamentoCreditoTributo>) defaultItemFailureListener)
        .listener(movimentacaoMensalStepListener)
        .allowStartIfComplete(Boolean.TRUE)
        .build();
  }
}
