/*
 * Wires the SIM-AM credit-launch job for Spring Batch. The job bean checks the required
 * parameters, attaches a job listener and starts the single step, which Spring injects from the
 * step bean below. The step reads LancamentoCreditoConsultaDTO rows and turns each into a
 * TipoLancamentoCredito through the processor. It hands chunks of results to the writer, with one
 * failure listener and the monthly-movement step listener attached.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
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
 * Defines the SIM-AM credit-launch job: a single chunked step that reads query rows and stores
 * credit records.
 */
@Configuration
public class LancamentoCreditoBatchConfig {

  @Qualifier("lancamentoCreditoBatchJob")
  @Bean
  public Job lancamentoCreditoBatchJob(
      JobBuilderFactory jobBuilderFactory,
      LancamentoCreditoJobListener listener,
      Step lancamentoCreditoStep) {
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // The job is rejected before starting if any of these is missing. The processor also requires
    // dataReferencia and the reader exercicio, but those fail only when the step runs.
    validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

    // The job name comes from JobType, so a launcher must use that same value. RunIdIncrementer
    // supplies a fresh run.id when the launcher asks for the next parameters, so identical
    // business parameters can start a new job instance.
    Job LancamentoCreditoJob = jobBuilderFactory
        .get(JobType.SIMAM_LANCAMENTO_CREDITO.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(lancamentoCreditoStep)
        .build();

    return LancamentoCreditoJob;
  }

  @Bean
  public Step lancamentoCreditoStep(
      StepBuilderFactory stepBuilderFactory,
      LancamentoCreditoBatchReader reader,
      LancamentoCreditoBatchProcessor processor,
      LancamentoCreditoBatchWriter writer,
      MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

    // One instance serves as the read, process and write listener. The casts below pick the
    // matching overload of the builder's listener method, because the object fits several of them.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    // Items commit in chunks of 10000, so a failed write rolls back that whole chunk.
    // allowStartIfComplete lets the step run again even when a restarted job instance had already
    // completed it.
    return stepBuilderFactory
        .get("lancamentoCreditoStep")
        .<LancamentoCreditoConsultaDTO, TipoLancamentoCredito>chunk(10000)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<LancamentoCreditoConsultaDTO>) defaultItemFailureListener)
        .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super TipoLancamentoCredito>) defaultItemFailureListener)
        .listener(movimentacaoMensalStepListener)
        .allowStartIfComplete(Boolean.TRUE)
        .build();
  }
}
