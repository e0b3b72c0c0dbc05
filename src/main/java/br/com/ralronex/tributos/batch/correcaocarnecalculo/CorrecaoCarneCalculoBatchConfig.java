/*
 * Builds the correction job for carnês of one calculation. The job rejects launches that lack
 * idCalculo and runs a single chunk-oriented step. The reader streams Long ids, the processor
 * turns each id into a Bloqueto, and the writer receives each chunk of 50. One failure listener
 * instance is registered for read, process and write events.
 */
package br.com.ralronex.tributos.batch.correcaocarnecalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.Bloqueto;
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
public class CorrecaoCarneCalculoBatchConfig {

    @Qualifier("correcaoCarneCalculoJob")
    @Bean
    public Job CorrecaoCarneCalculoBatchJob(JobBuilderFactory jobBuilderFactory,
                                            Step correcaoCarneCalculoStep) {
        // Without idCalculo the launch fails here, before the step runs. The reader casts this
        // parameter to Long, so it has to be passed as a long job parameter.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idCalculo"});

        // The job name comes from the JobType enum. A launcher that asks for the next parameters
        // gets a new run.id from the RunIdIncrementer, so the same idCalculo can start another job
        // instance.
        final Job createCorrecaoCarneCalculoJob = jobBuilderFactory.get(JobType.CORRECAO_CARNE_CALCULO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(correcaoCarneCalculoStep)
                .build();

        return createCorrecaoCarneCalculoJob;
    }

    @Bean
    public Step correcaoCarneCalculoStep(StepBuilderFactory stepBuilderFactory,
                                         CorrecaoCarneCalculoBatchProcessor processor,
                                         CorrecaoCarneCalculoBatchWriter writer,
                                         CorrecaoCarneCalculoBatchReader reader) {

        // A single listener object implements three listener interfaces. Each cast below chooses
        // which listener() overload the call resolves to.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are read and processed one by one, then written and committed in transactions of
        // 50. A failure rolls back the open chunk.
        final Step correcaoCarneCalculoStep = stepBuilderFactory.get("correcaoCarneCalculoStep")
                .<Long, Bloqueto>chunk(50)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Long>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super Long, ? super Bloqueto>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Bloqueto>) defaultItemFailureListener)
                .build();

        return correcaoCarneCalculoStep;
    }
}
