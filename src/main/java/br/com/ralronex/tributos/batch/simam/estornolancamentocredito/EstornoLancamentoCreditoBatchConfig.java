/*
 * Sets up a Spring Batch job that reverses credit entries for one entity over a date range. The
 * job validates its parameters, runs a job listener around the whole execution, and runs a single
 * chunk-oriented step. That step reads query rows, turns each into a link between a reversal
 * record and a debit parcel, and writes the links in batches. Its listeners log failures per item,
 * and a listener shared with another job runs around the step.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;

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

@SuppressWarnings("checkstyle:magicnumber")
@Configuration
public class EstornoLancamentoCreditoBatchConfig {

    @Qualifier("estornoLancamentoCreditoBatchJob")
    @Bean
    public Job estornoLancamentoCreditoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            EstornoLancamentoCreditoJobListener listener,
            Step estornoLancamentoCreditoStep) {

        // Any launch missing entidade, dataInicial or dataFinal is rejected before the listener or
        // step runs. The processor and the job listener then call requireNonNull on these same
        // keys.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        Job EstornoLancamentoCreditoJob = jobBuilderFactory
                .get(JobType.SIMAM_ESTORNO_LANCAMENTO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoLancamentoCreditoStep)
                .build();

        return EstornoLancamentoCreditoJob;
    }

    @Bean
    public Step estornoLancamentoCreditoStep(
            StepBuilderFactory stepBuilderFactory,
            EstornoLancamentoCreditoBatchReader reader,
            EstornoLancamentoCreditoBatchProcessor processor,
            EstornoLancamentoCreditoBatchWriter writer,
            MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("estornoLancamentoCreditoStep")
                .<EstornoLancamentoCreditoConsultaDTO, EstornoDebitoLancamentoCredito>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<EstornoLancamentoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<EstornoLancamentoCreditoConsultaDTO, EstornoDebitoLancamentoCredito>)
                        defaultItemFailureListener)
                .listener((ItemWriteListener<EstornoDebitoLancamentoCredito>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
