/*
 * Defines the Spring Batch job that turns selected Protesto records into ProtestoRemessaItem rows
 * of one remittance. The job checks its two required parameters, attaches the notification
 * listener and runs one chunked step. In that step the reader pages the chosen Protesto entities
 * and the processor builds a numbered item for each. The writer then receives each chunk of items.
 * One failure-listener instance watches the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;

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
public class EnvioProtestoRemessaBatchConfig {

    @Bean
    @Qualifier("envioProtestoRemessaBatchJob")
    public Job envioProtestoRemessaBatchJob(
        JobBuilderFactory jobBuilderFactory,
        EnvioProtestoRemessaJobListener listener,
        Step envioProtestoRemessaStep
    ) {

// A launch that lacks either key fails validation before the step starts. These are the keys that
// the processor and the reader read.
final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
validator.setRequiredKeys(new String[] {"idProtestoRemessa", "envioProtestoRemessaDTO"});

// RunIdIncrementer adds a run.id parameter, so a launcher that uses the incrementer can start a
// new instance with otherwise identical parameters.
return jobBuilderFactory.get(JobType.ENVIO_PROTESTO_REMESSA.getTipo())
    .validator(validator)    	
    .listener(listener)
    .incrementer(new RunIdIncrementer())
    .start(envioProtestoRemessaStep)
    .build();
}

@Bean
public Step envioProtestoRemessaStep(
    StepBuilderFactory stepBuilderFactory,
    EnvioProtestoRemessaBatchReader reader,
    EnvioProtestoRemessaBatchProcessor processor,
    EnvioProtestoRemessaBatchWriter writer
) {
    // The same instance is registered three times. Each cast selects which listener(...) overload,
    // and so which listener interface, that call binds to.
    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
    return stepBuilderFactory.get("envioProtestoRemessaStep")
        .<Protesto, ProtestoRemessaItem>chunk(100)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener((ItemReadListener<? super Protesto>) defaultItemFailureListener)
        .listener((ItemProcessListener<? super Protesto, ? super ProtestoRemessaItem>) defaultItemFailureListener)
        .listener((ItemWriteListener<? super ProtestoRemessaItem>) defaultItemFailureListener)
        .build();
    }

}
