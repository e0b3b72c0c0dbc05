/*
 * Defines the batch job and its only step. A launch must carry four parameters, and each launch
 * gets a new run id. The step then streams query rows through the reader, turns each row into an
 * entity in the processor, and hands the results to the writer in chunks. A shared failure
 * listener and a step listener watch the step.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;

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
public class EstornoAtualizacaoMonetariaCreditoDABatchConfig {

    /**
     * Job bean, exposed under an explicit qualifier. The job's name comes from the job-type enum,
     * not from this method.
     */
    @Bean
    @Qualifier("estornoAtualizacaoMonetariaCreditoDABatchJob")
    public Job estornoAtualizacaoMonetariaCreditoDABatchJob(final JobBuilderFactory jobBuilderFactory,
                                                            final EstornoAtualizacaoMonetariaCreditoDAJobListener listener,
                                                            final Step estornoAtualizacaoMonetariaCreditoDAStep) {
        // No optional keys are declared, so the validator only checks that the required keys are
        // present and accepts any extra keys.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch is rejected when any of these keys is missing. The reader casts and formats
        // them without null checks of its own.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade", "exercicio"});

        // The run-id incrementer adds a new run.id to each launch's parameters. Launches with the
        // same dates, entidade and exercicio therefore start new job instances instead of failing
        // as already complete.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoAtualizacaoMonetariaCreditoDAStep)
                .build();
    }


    @Bean
    public Step estornoAtualizacaoMonetariaCreditoDAStep(final StepBuilderFactory stepBuilderFactory,
                                                         final EstornoAtualizacaoMonetariaCreditoDABatchReader reader,
                                                         final EstornoAtualizacaoMonetariaCreditoDABatchProcessor processor,
                                                         final EstornoAtualizacaoMonetariaCreditoDABatchWriter writer,
                                                         final MovimentacaoMensalStepListener movimentacaoMensalStepListener) {
        // One instance plays three roles. The casts select the typed listener(...) overloads so it
        // is registered as a read listener and a write listener, and also through the generic
        // overload.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are read and processed one at a time, then written in lists of up to 10000 per
        // transaction. allowStartIfComplete lets the step run again in a restarted execution even
        // after it completed.
        return stepBuilderFactory.get("estornoAtualizacaoMonetariaCreditoDAStep")
                .<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO, EstornoTipoAtualizacaoMonetariaCreditoDA>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<Object>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
