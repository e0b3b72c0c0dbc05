/*
 * Configures a single-step batch job that imports a Super Simples file. A launch needs the
 * idSolicitacao and idArquivo parameters. It runs one chunk-oriented step that reads, processes
 * and writes SuperSimplesSolicitacaoCnpj items. ImportacaoSuperSimplesJobListener handles the
 * start and the end of each run.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;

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
public class ImportacaoSuperSimplesBatchConfig {

    @Qualifier("importacaoSuperSimplesBatchJob")
    @Bean
    public Job importacaoSuperSimplesBatchJob(JobBuilderFactory jobBuilderFactory, Step importacaoSuperSimplesStep,
                                              ImportacaoSuperSimplesJobListener importacaoSuperSimplesJobListener) {
        // Launching without either key fails with JobParametersInvalidException before the step
        // runs. The reader needs idArquivo, and the listener, processor and writer read
        // idSolicitacao.
        DefaultJobParametersValidator defaultJobParametersValidator = new DefaultJobParametersValidator();
        defaultJobParametersValidator.setRequiredKeys(
                new String[]{"idSolicitacao", "idArquivo"});
        // When a launch goes through the incrementer, it adds a new run.id parameter, so the same
        // idSolicitacao and idArquivo can start a fresh job instance.
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_SUPER_SIMPLES.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(importacaoSuperSimplesStep)
                .validator(defaultJobParametersValidator)
                .listener(importacaoSuperSimplesJobListener)
                .build();
    }

    @Bean
    public Step importacaoSuperSimplesStep(StepBuilderFactory stepBuilderFactory,
                                           ImportacaoSuperSimplesReader reader,
                                           ImportacaoSuperSimplesProcessor processor,
                                           ImportacaoSuperSimplesBatchWriter writer) {

        // One listener instance is registered three times. Each cast picks the step builder's
        // reader, processor or writer listener overload.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each transaction reads and processes up to 500 lines, then passes them to the writer as
        // one list. A failure rolls back only that chunk, and earlier chunks stay committed.
        return stepBuilderFactory.get("importacaoSuperSimplesStep").<SuperSimplesSolicitacaoCnpj, SuperSimplesSolicitacaoCnpj>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<SuperSimplesSolicitacaoCnpj>) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener<SuperSimplesSolicitacaoCnpj>) defaultItemFailureListener)
                .build();
    }
}
