/*
 * Wires a one-step Spring Batch job that verifies the items of the batch named by the idBaixa
 * parameter. The step reads matching items in pages, sends each through the verification
 * processor, and writes them back in chunks of 500. The job requires idBaixa and attaches the
 * listener that sends the start and end notifications. The RunIdIncrementer gives a launcher an
 * incremented run.id for repeated runs. One failure listener instance is registered for the step's
 * read, process and write events.
 */
package br.com.ralronex.tributos.batch.sanepar.verificacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;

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
public class VerificacaoSaneparBatchConfig {

    @Bean
    @Qualifier("verificacaoSaneparBatchJob")
    public Job verificacaoSaneparBatchJob(JobBuilderFactory jobBuilderFactory,
                                          Step verificacaoSaneparStep,
                                          VerificacaoSaneparJobListener listener) {

        // A launch without idBaixa fails validation before the step starts. The reader and the
        // listener both depend on this key.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idBaixa"});

        return jobBuilderFactory.get(JobType.VERIFICACAO_ARQUIVO_BAIXA_SANEPAR.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(verificacaoSaneparStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    /**
     * The reader, processor and writer are step-scoped, so a fresh set is created for each step
     * execution.
     */
    @Bean
    public Step verificacaoSaneparStep(
            StepBuilderFactory stepBuilderFactory,
            VerificacaoSaneparReader reader,
            VerificacaoSaneparProcessor processor,
            VerificacaoSaneparWriter writer) {

        // Casting the single instance to each interface selects one listener() overload per role.
        // This way it receives read, process and write callbacks.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // The chunk size matches the reader's page size of 500, so each commit covers one page.
        // For example, 1,200 items commit as 500, 500 and 200.
        return stepBuilderFactory.get("verificacaoSaneparStep")
                .<BaixaSaneparItem, BaixaSaneparItem>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super BaixaSaneparItem>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super BaixaSaneparItem, ? super BaixaSaneparItem>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super BaixaSaneparItem>) defaultItemFailureListener)
                .build();
    }

}
