/*
 * Wires the active-debt credit deduction job: a single chunk-oriented step reads, processes and
 * writes items. The job carries a parameter validator, a job listener and a run-id incrementer.
 * The step registers one shared failure listener under three listener roles, plus the monthly
 * movement step listener.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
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
import org.springframework.batch.core.step.builder.AbstractTaskletStepBuilder;
import org.springframework.batch.core.step.builder.SimpleStepBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeducaoCreditoDividaAtivaBatchConfig {

  @Qualifier("deducaoCreditoDividaAtivaBatchJob")
  @Bean
  public Job deducaoCreditoDividaAtivaBatchJob(JobBuilderFactory jobs,
      DeducaoCreditoDividaAtivaJobListener listener,
      Step deducaoCreditoDividaAtivaStep) {
    // Requires entidade, dataInicial and dataFinal, so a launch lacking any of them fails
    // validation before the job starts. With an empty optional-key list, extra keys such as run.id
    // are not rejected.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
        new String[]{"entidade", "dataInicial", "dataFinal"}, new String[]{});
    // RunIdIncrementer adds a fresh run.id on each launch, so the same business parameters can
    // start a new job instance.
    return jobs.get(JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
        .validator(validator)
        .listener(listener)
        .incrementer(new RunIdIncrementer())
        .start(deducaoCreditoDividaAtivaStep)
        .build();
  }

  @Bean
  public Step deducaoCreditoDividaAtivaStep(StepBuilderFactory steps,
      DeducaoCreditoDividaAtivaBatchReader reader,
      DeducaoCreditoDividaAtivaBatchProcessor processor,
      DeducaoCreditoDividaAtivaBatchWriter writer,
      MovimentacaoMensalStepListener movimentacaoMensalStepListener) {
    // A single listener instance serves read, process and write failures for this step.
    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
    // The casts pick the listener overload for each interface that the single listener implements,
    // and they restore the builder types that chunk and listener return. Each transaction commits
    // after 10000 items. allowStartIfComplete lets the step run again even when it has already
    // completed.
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) steps.get("deducaoCreditoDividaAtivaStep")
        .chunk(10000))
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener) defaultItemFailureListener)
        .listener((ItemProcessListener) defaultItemFailureListener)
        .listener((ItemWriteListener) defaultItemFailureListener)
        .listener(movimentacaoMensalStepListener)
        .allowStartIfComplete(Boolean.TRUE))
        .build();
  }

}
