/*
 * Configures a Spring Batch job that readjusts a batch of installment agreements. Its single chunk
 * step reads Long ids, turns each into a LoteParcelamentoReajusteItem, and writes the results in
 * chunks of 100. A job listener is attached at job level, and one failure listener is attached at
 * step level for read, process and write events.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;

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
public class LoteReajusteParcelamentoBatchConfig {

    @Qualifier("loteReajusteParcelamentoBatchJob")
    @Bean
    public Job loteReajusteParcelamentoBatchJob(JobBuilderFactory jobBuilderFactory,
                                             Step loteReajusteParcelamentoStep,
                                             LoteReajusteParcelamentoJobListener listener) {

        // Launch fails unless idLoteReajusteParcela is supplied. The job listener reads that key
        // in both beforeJob and afterJob.
        var validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idLoteReajusteParcela"});
        // The job name comes from JobType, so any lookup by that type's tipo string must match it.
        // When a launcher applies RunIdIncrementer, it adds a fresh run.id, so the same
        // idLoteReajusteParcela can start a new job instance.
        return jobBuilderFactory.get(JobType.REAJUSTE_PARCELAMENTO_EM_LOTE.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(loteReajusteParcelamentoStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    /**
     * Spring injects the reader, processor and writer beans here by type.
     */
    @Bean
    public Step loteReajusteParcelamentoStep(StepBuilderFactory stepBuilderFactory,
                                      LoteReajusteParcelamentoReader reader,
                                      LoteReajusteParcelamentoBatchProcessor processor,
                                      LoteReajusteParcelamentoWriter writer) {

        // A single instance serves all three listener registrations. The casts below pick which
        // overload of listener(...) receives it for each kind of event.
        var defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk of up to 100 items is committed in one transaction. No skip or retry is
        // configured, so an exception fails the step.
        return stepBuilderFactory.get("loteReajusteParcelamentoStep")
                .<Long, LoteParcelamentoReajusteItem>chunk(100)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener<? super LoteParcelamentoReajusteItem>) defaultItemFailureListener)
                .build();
    }

}
