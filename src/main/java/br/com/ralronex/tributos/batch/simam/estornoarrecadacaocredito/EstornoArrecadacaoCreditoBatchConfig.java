/*
 * Defines a Spring Batch job that reverses credit collections over a date range for one entity,
 * running a single chunk-oriented step. The step reads EstornoArrecadacaoCreditoConsultaDTO items,
 * has the processor turn each into an EstornoTipoArrecadacaoCredito, and hands them to the writer.
 * The job checks its launch parameters, then runs its own listener around that step.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;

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
public class EstornoArrecadacaoCreditoBatchConfig {

    /**
     * The job's runtime name comes from JobType, not from this bean name, so the two can differ.
     */
    @Qualifier("estornoArrecadacaoCreditoBatchJob")
    @Bean
    public Job estornoArrecadacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                 EstornoArrecadacaoCreditoJobListener listener,
                                                 Step estornoArrecadacaoCreditoStep) {

        // A launch missing any of these three parameters is rejected before the job starts.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // No optional keys are set, so DefaultJobParametersValidator accepts any extra keys beyond
        // these three, including the run.id that the incrementer adds.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade"});

        // The RunIdIncrementer adds a new run.id when the launcher asks for the next parameters.
        // Repeated launches with the same dates and entity then become new job instances instead
        // of being refused as already complete.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoArrecadacaoCreditoStep)
                .build();
    }

    @Bean
    public Step estornoArrecadacaoCreditoStep(StepBuilderFactory stepBuilderFactory,
                                              EstornoArrecadacaoCreditoBatchReader reader,
                                              EstornoArrecadacaoCreditoBatchProcessor processor,
                                              EstornoArrecadacaoCreditoBatchWriter writer,
                                              MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One listener instance serves both read and write failures. The casts select the read and
        // write listener overloads for that same object.
        DefaultItemFailureListener defaultItemFailureListener  = new DefaultItemFailureListener();
        // With a chunk size of 10000, up to 10000 items are read and processed and then written in
        // one transaction, so a write failure rolls back the whole chunk. allowStartIfComplete
        // lets this step run again on a restart even after it has completed.
        return stepBuilderFactory.get("estornoArrecadacaoCreditoStep")
                .<EstornoArrecadacaoCreditoConsultaDTO, EstornoTipoArrecadacaoCredito>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoArrecadacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoTipoArrecadacaoCredito>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
