/*
 * Builds the batch job for the Comunicado Livro de Dívida Ativa routine and its single chunked
 * step. Before launch, the job checks its parameters. It runs a job listener around the execution,
 * then starts the step, which reads, processes and writes items in chunks of 1000. One failure
 * listener is registered for read, process and write events.
 */
package br.com.ralronex.tributos.batch.comunicadolivroda;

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
import org.springframework.batch.core.step.builder.AbstractTaskletStepBuilder;
import org.springframework.batch.core.step.builder.SimpleStepBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ComunicadoLivroDaBatchConfig {

    /**
     * The qualifier equals the bean name, so injection points can select this Job by name when
     * several Job beans exist.
     */
    @Qualifier("comunicadoLivroDaBatchJob")
    @Bean
    public Job comunicadoLivroDaBatchJob(JobBuilderFactory jobBuilderFactory,
                                         ComunicadoLivroDaJobListener listener,
                                         Step comunicadoLivroDaStep) {

        // Only these three keys are checked before launch. The listener also reads idComunicado
        // and exercicioComunicado, and the reader reads VALIDACOMUNICADODUPLICADO.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // If any of these keys is missing, the parameters are rejected before the job starts.
        // Extra keys pass because no optional-key list is set.
        validator.setRequiredKeys(new String[]{"livro", "exercicio", "entidade"});

        // The job name comes from the job type's tipo value. RunIdIncrementer adds a run.id when
        // next parameters are requested, so repeated launches with equal parameters get a new
        // instance.
        return jobBuilderFactory.get(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(comunicadoLivroDaStep)
                .build();

    }

    /**
     * Because allowStartIfComplete is true, this step runs again on restart even when an earlier
     * execution of the same job instance completed it.
     */
    @Bean
    public Step comunicadoLivroDaStep(StepBuilderFactory stepBuilderFactory,
                                      ComunicadoLivroDABatchReader reader,
                                      ComunicadoLivroDABatchProcessor processor,
                                      ComunicadoLivroDABatchWriter writer) {

        // This single instance handles all three listener roles. Each cast selects the typed
        // listener overload for that role.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // The casts keep the fluent chain on builder types that expose reader, listener and
        // allowStartIfComplete. Chunk size 1000 matches the reader's fetch size.
        return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("comunicadoLivroDaStep")
                .chunk(1000))
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .allowStartIfComplete(true))
                .build();

    }

}
