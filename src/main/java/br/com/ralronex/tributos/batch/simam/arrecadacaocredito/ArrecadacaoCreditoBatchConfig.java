/*
 * Configures a Spring Batch job that runs a single chunk-oriented step, turning
 * ArrecadacaoCreditoConsultaDTO items from the reader into TipoArrecadacaoCredito items for the
 * writer. The job validates its launch parameters and then starts the step. The step registers the
 * job-level listener plus per-item read, process and write listeners and a step listener from the
 * movimentacaomensal package.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;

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
public class ArrecadacaoCreditoBatchConfig {

    @Bean
    @Qualifier("arrecadacaoCreditoBatchJob")
    public Job arrecadacaoCreditoBatchJob(
            final JobBuilderFactory jobBuilderFactory,
            final ArrecadacaoCreditoJobListener listener,
            final Step arrecadacaoCreditoStep) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The reader and processor read these four keys by name, so a launch missing any of them
        // is rejected before the step starts.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade", "exercicio"});

        // The job name comes from the JobType enum. RunIdIncrementer lets a launcher add a new
        // run.id, so the same four parameters can start a fresh job instance.
        return jobBuilderFactory.get(JobType.SIMAM_ARRECADACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(arrecadacaoCreditoStep)
                .build();
    }

    @Bean
    public Step arrecadacaoCreditoStep(
            final StepBuilderFactory stepBuilderFactory,
            final ArrecadacaoCreditoBatchReader reader,
            final ArrecadacaoCreditoBatchProcessor processor,
            final ArrecadacaoCreditoBatchWriter writer,
            final MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One instance serves as the read, process and write listener. Each cast below selects the
        // matching listener(...) overload on the step builder, so all three interfaces are
        // registered for that object.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are read and processed one at a time and written in chunks of 10000 per
        // transaction. For example, 25000 items commit as 10000, 10000 and 5000.
        // allowStartIfComplete lets this step run again even after it has already completed.
        return stepBuilderFactory.get("arrecadacaoCreditoStep")
                .<ArrecadacaoCreditoConsultaDTO, TipoArrecadacaoCredito>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super ArrecadacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoArrecadacaoCredito>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(true)
                .build();
    }
}
