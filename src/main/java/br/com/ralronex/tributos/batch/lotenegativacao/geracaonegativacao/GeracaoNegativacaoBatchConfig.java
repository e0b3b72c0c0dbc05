/*
 * Wires the negativação generation job. A single chunk step reads debits grouped per cadastro, has
 * the processor build a Negativacao for each group, and hands each chunk to the writer.
 * GeracaoNegativacaoJobListener wraps the whole run. The job refuses to launch without an idLote
 * parameter, which the reader, processor, writer and listener all read back.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;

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
public class GeracaoNegativacaoBatchConfig {

    @Bean
    @Qualifier("geracaoNegativacaoBatchJob")
    public Job geracaoNegativacaoBatchJob(JobBuilderFactory jobBuilderFactory,
                                          Step geracaoNegativacaoBachStep,
                                          GeracaoNegativacaoJobListener listener) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only idLote is checked here; the listener also calls requireNonNull on the data
        // parameter, so a run without data fails inside beforeJob instead of at validation.
        validator.setRequiredKeys(new String[]{"idLote"});

        return jobBuilderFactory
                .get(JobType.GERACAO_NEGATIVACAO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(geracaoNegativacaoBachStep)
                .build();
    }

    @Bean
    public Step geracaoNegativacaoBachStep(StepBuilderFactory stepBuilderFactory,
                                           GeracaoNegativacaoAgrupadorBatchReader reader,
                                           GeracaoNegativacaoBatchProcessor processor,
                                           GeracaoNegativacaoBatchWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory
                .get("geracaoNegativacaoBachStep")
                .<ItemGeracaoNegativacao, ItemGeracaoNegativacao>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .allowStartIfComplete(true)
                .build();
    }


}
