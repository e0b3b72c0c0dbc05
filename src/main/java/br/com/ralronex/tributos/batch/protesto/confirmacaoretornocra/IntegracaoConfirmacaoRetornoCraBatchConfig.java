/*
 * Defines the Confirmação / Retorno CRA job as one chunk-oriented step. The step-scoped reader
 * supplies work items, and the writer processes them and counts the outcomes in the step's
 * ExecutionContext. After the job ends, the job listener turns those counts into a notification.
 */
package br.com.ralronex.tributos.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuração do job batch de Confirmação / Retorno do CRA.
 *
 * <p>{@code .incrementer(new RunIdIncrementer())} permite várias execuções do mesmo job com
 * parâmetros diferentes.</p>
 *
 * <p>O step tem {@code chunk(5)}, {@code allowStartIfComplete} e os
 * {@link DefaultItemFailureListener listeners de falha}.</p>
 */
@Configuration
public class IntegracaoConfirmacaoRetornoCraBatchConfig {

    @Bean
    public Job integracaoConfirmacaoRetornoCraBatchJob(JobBuilderFactory jobBuilderFactory,
                                                       IntegracaoConfirmacaoRetornoCraJobListener listener,
                                                       Step integracaoConfirmacaoRetornoCraBatchStep) {
        // The job is registered under the tipo string of
        // JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA rather than under the bean method name.
        return jobBuilderFactory.get(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA.getTipo())
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(integracaoConfirmacaoRetornoCraBatchStep)
                .build();
    }

    @Bean
    public Step integracaoConfirmacaoRetornoCraBatchStep(StepBuilderFactory stepBuilderFactory,
                                                         IntegracaoConfirmacaoRetornoCraBatchReader reader,
                                                         IntegracaoConfirmacaoRetornoCraBatchWriter writer) {
        // One listener instance is registered twice: the casts select the read-listener and
        // write-listener overloads of listener, so the same object handles both read and write
        // failures.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // With chunk(5) the writer receives up to five items per call, and the reader shown queues
        // a single item per run, so one write call covers the whole run. allowStartIfComplete lets
        // the step run again even when an earlier execution of the same job instance completed.
        return stepBuilderFactory.get("integracaoConfirmacaoRetornoCraBatchStep")
                .<CraArquivoWorkItem, CraArquivoWorkItem>chunk(5)
                .reader(reader)
                .writer(writer)
                .listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<Object>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
