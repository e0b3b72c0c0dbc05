/*
 * Wires the batch job that turns the items of one lote CDA into Protesto records. A single chunked
 * step reads LoteCdaItemDTO rows through the step-scoped reader, maps each one to a Protesto in
 * the processor and saves them in the writer. The job listener brackets the run with notifications
 * and sets the final lote situation.
 */
package br.com.ralronex.tributos.batch.cda.protesto;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.LoteCdaItemDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GeracaoProtestoLoteCdaBatchConfig {
    @Bean
    @Qualifier("geracaoProtestoLoteCdaBatchJob")
    public Job geracaoProtestoLoteCdaBatchJob(JobBuilderFactory jobBuilderFactory, GeracaoProtestoLoteCdaJobListener geracaoProtestoLoteCdaJobListener, Step geracaoProtestoLoteCdaStep) {
        // The job name comes from JobType. RunIdIncrementer adds a fresh run.id, so each launch
        // through the incrementer makes a new job instance even when idLote is the same.
        return jobBuilderFactory.get(JobType.GERACAO_PROTESTO_LOTE_CDA.getTipo())
                .listener(geracaoProtestoLoteCdaJobListener)
                .incrementer(new RunIdIncrementer())
                .start(geracaoProtestoLoteCdaStep)
                .build();
    }

    @Bean
    public Step geracaoProtestoLoteCdaStep(final StepBuilderFactory stepBuilderFactory,
                                           final GeracaoProtestoLoteCdaBatchReader reader,
                                           final GeracaoProtestoLoteCdaBatchProcessor processor,
                                           final GeracaoProtestoLoteCdaBatchWriter writer) {

        // One listener instance serves read, process and write failures; the casts below only pick
        // which listener overload registers it.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory
                .get("geracaoProtestoLoteCdaStep")
                .<LoteCdaItemDTO, Protesto>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super LoteCdaItemDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super LoteCdaItemDTO, ? super Protesto>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Protesto>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
