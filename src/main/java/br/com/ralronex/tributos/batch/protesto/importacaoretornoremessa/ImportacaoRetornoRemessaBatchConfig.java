/*
 * Wires the return-file import into a Spring Batch job with a single chunk step. Lines read by the
 * reader become items that the processor loads and fills, and the writer saves them in chunks. The
 * job needs an idProtestoRemessa parameter, which the reader uses to pick the remessa and its
 * file.
 */
package br.com.ralronex.tributos.batch.protesto.importacaoretornoremessa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.RetornoRemessaItemDTO;

import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImportacaoRetornoRemessaBatchConfig {

    @Qualifier("importacaoRetornoRemessaBatchJob")
    @Bean
    public Job importacaoRetornoRemessaBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step importacaoRetornoRemessaStep,
            ImportacaoRetornoRemessaJobListener listener) {

        // Only the presence of the key is checked. The reader casts the value to Long, so it must
        // be passed as a long job parameter.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idProtestoRemessa"});

        // The incrementer adds a growing run.id when the launcher asks for the next parameters.
        // That lets the same remessa id be imported again as a new job instance.
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_RETORNO_REMESSA.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(importacaoRetornoRemessaStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step importacaoRetornoRemessaStep(StepBuilderFactory stepBuilderFactory,
                                             ImportacaoRetornoRemessaBatchReader reader,
                                             ImportacaoRetornoRemessaBatchProcessor processor,
                                             ImportacaoRetornoRemessaBatchWriter writer
    ) {
        // One listener instance serves three roles. Each cast picks the builder overload for one
        // interface, so all three registrations go to the same object.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk reads and processes up to 500 lines, then hands the non-null results to the
        // writer in one call and commits.
        return stepBuilderFactory.get("importacaoSuperSimplesStep")
                .<RetornoRemessaItemDTO, ProtestoRemessaItem>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((StepExecutionListener) defaultItemFailureListener)
                .listener((ItemWriteListener<Object>) defaultItemFailureListener)
                .build();
    }
}
