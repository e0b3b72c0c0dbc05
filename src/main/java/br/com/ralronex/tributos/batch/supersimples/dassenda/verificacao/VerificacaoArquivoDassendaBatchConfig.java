/*
 * Wires the verification batch for one DASSENDA file: a job that demands the idArquivoDassenda
 * parameter and runs a single chunked step. The step reads the file's calculation rows, passes
 * each through the processor, which hands it to the service for verification, and saves them
 * through the writer, 500 at a time. The job listener marks the file's validation as started and
 * finished around the step and sends progress notifications.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.verificacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;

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
public class VerificacaoArquivoDassendaBatchConfig {

    @Qualifier("verificacaoArquivoDassendaBatchJob")
    @Bean
    public Job verificacaoArquivoDassendaBatchJob(JobBuilderFactory jobBuilderFactory,
        Step verificacaoArquivoDassendaStep,
        VerificacaoArquivoDassendaJobListener verificacaoArquivoDassendaJobListener) {

        // A launch without idArquivoDassenda fails validation before the listener or the step
        // runs, so the reader and the listeners can read the parameter without a fallback.
        final var validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] { "idArquivoDassenda" });

        // RunIdIncrementer lets launchers that use the job's incrementer start a new instance for
        // a file id that was already verified.
        return jobBuilderFactory.get(JobType.VERIFICACAO_ARQUIVO_DASSENDA.getTipo())
            .incrementer(new RunIdIncrementer())
            .start(verificacaoArquivoDassendaStep)
            .validator(validator)
            .listener(verificacaoArquivoDassendaJobListener)
            .build();
    }

    @Bean
    public Step verificacaoArquivoDassendaStep(StepBuilderFactory stepBuilderFactory,
        VerificacaoArquivoDassendaReader verificacaoArquivoDassendaReader,
        VerificacaoArquivoDassendaProcessor verificacaoArquivoDassendaProcessor,
        VerificacaoArquivoDassendaBatchWriter verificacaoArquivoDassendaBatchWriter) {

        // One failure listener instance is registered three times; each cast picks the builder's
        // read, process or write listener overload, so the same object receives all three kinds of
        // callbacks.
        final var defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("verificacaoArquivoDassendaStep")
            .<DassendaArquivoCalculo, DassendaArquivoCalculo>chunk(500)
            .reader(verificacaoArquivoDassendaReader)
            .processor(verificacaoArquivoDassendaProcessor)
            .writer(verificacaoArquivoDassendaBatchWriter)
            .listener((ItemReadListener<? super DassendaArquivoCalculo>) defaultItemFailureListener)
            .listener((ItemProcessListener) defaultItemFailureListener)
            .listener((ItemWriteListener<? super DassendaArquivoCalculo>) defaultItemFailureListener)
            .build();
    }
}
