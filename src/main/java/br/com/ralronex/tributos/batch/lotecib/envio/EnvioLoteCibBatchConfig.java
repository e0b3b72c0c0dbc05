/*
 * Wires the job that sends the items of one CIB lot: a single step pages through item ids, the
 * processor sends each item's property record and maps the outcome, and the writer stores that
 * outcome back on the item. The job requires the idLote parameter and runs EnvioLoteCibJobListener
 * around the step, which updates the lot's situation and sends notifications before and after.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EnvioLoteCibBatchConfig {

    @Bean
    @Qualifier("envioLoteCibBatchJob")
    public Job envioLoteCibBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step envioLoteCibStep,
            EnvioLoteCibJobListener listener) {
        final var validator = new DefaultJobParametersValidator();
        // Launching without idLote fails validation before the listener or the step runs, and both
        // of them read that parameter.
        validator.setRequiredKeys(new String[]{"idLote"});
        return jobBuilderFactory.get(JobType.ENVIO_LOTE_CIB.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(envioLoteCibStep)
                .build();
    }

    @Bean
    public Step envioLoteCibStep(StepBuilderFactory stepBuilderFactory, EnvioLoteCibBatchReader reader,
            EnvioLoteCibBatchProcessor processor, EnvioLoteCibBatchWriter writer) {
        // One listener instance is registered three times, and each cast picks the listener()
        // overload for reading, processing or writing.
        final var defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("envioLoteCibStep")
                .<Long, ItemEnvioLoteCib>chunk(1)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Long>) defaultItemFailureListener)
                .listener((ItemProcessListener<Long, ItemEnvioLoteCib>) defaultItemFailureListener)
                .listener((ItemWriteListener<ItemEnvioLoteCib>) defaultItemFailureListener)
                .allowStartIfComplete(true)
                .build();
    }
}
