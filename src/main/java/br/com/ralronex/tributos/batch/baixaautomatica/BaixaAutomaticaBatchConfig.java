/*
 * Wires the automatic payment settlement batch. A single job validates its parameters, is observed
 * by the job listener, and runs one step. That step reads detail ids from the reader, turns each
 * into a settled detail through the processor, and hands it to the writer. The "entidade",
 * "exercicio" and "lote" parameters are required, and the reader, writer and listener each read
 * them back to locate the same payment batch.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;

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
public class BaixaAutomaticaBatchConfig {


    @Qualifier("baixaAutomaticaBatchJob")
    @Bean
    public Job baixaAutomaticaBatchJob(JobBuilderFactory jobBuilderFactory, BaixaAutomaticaJobListener listener, Step baixaAutomaticaStep) {
        // A launch missing any of the three keys fails validation before the listener's beforeJob
        // runs, so every component that reads them finds the key present.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "exercicio", "lote"});
        // The job name comes from the BAIXA_AUTOMATICA job type. The RunIdIncrementer adds a fresh
        // run.id, so the same entidade/exercicio/lote combination can be launched again as a new
        // job instance.
        Job baixaAutomaticaJob = jobBuilderFactory.get(JobType.BAIXA_AUTOMATICA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(baixaAutomaticaStep)
                .build();
        return baixaAutomaticaJob;
    }

    @Bean
    public Step baixaAutomaticaStep(StepBuilderFactory stepBuilderFactory, BaixaAutomaticaBatchProcessor processor, BaixaAutomaticaBatchReader reader, BaixaAutomaticaBatchWriter writer) {
        // One listener instance is registered three times, cast to each listener interface in
        // turn, because the overloaded listener() method needs the explicit type to pick the read,
        // process or write variant.
        var defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory
                .get("baixaAutomaticaStep")
                .<BaixaAutomaticaDetalheId, BaixaAutomaticaDetalhe>chunk(1)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super BaixaAutomaticaDetalheId>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super BaixaAutomaticaDetalheId, ? super BaixaAutomaticaDetalhe>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super BaixaAutomaticaDetalhe>) defaultItemFailureListener)
                .build();
    }
}
