/*
 * Wires the lot simulation batch job as a single chunked step. In that step, paged registrations
 * from the reader pass through the processor, which turns each into an ItemSimulacaoLoteCib. The
 * writer then stores each chunk as items of the lot named by the idLote job parameter. A job
 * listener runs around the whole execution, and one shared failure listener watches each item
 * phase.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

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
public class SimulacaoLoteCibBatchConfig {

    @Bean
    @Qualifier("simulacaoLoteCibBatchJob")
    public Job simulacaoLoteCibBatchJob(JobBuilderFactory jobBuilderFactory,
                                        Step simulacaoLoteCibStep,
                                        SimulacaoLoteCibJobListener listener) {
        // The job refuses to launch unless idLote is among its parameters, because the reader,
        // writer and job listener all read that key.
        final var validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] { "idLote" });

        // The RunIdIncrementer adds a fresh run id each time, so the same idLote can launch a new
        // job instance instead of being rejected as already complete.
        return jobBuilderFactory.get(JobType.SIMULACAO_LOTE_CIB.getTipo())
                                .validator(validator)
                                .listener(listener)
                                .incrementer(new RunIdIncrementer())
                                .start(simulacaoLoteCibStep)
                                .build();
    }

    @Bean
    public Step simulacaoLoteCibStep(StepBuilderFactory stepBuilderFactory,
                                     SimulacaoLoteCibBatchReader reader,
                                     SimulacaoLoteCibBatchProcessor processor,
                                     SimulacaoLoteCibBatchWriter writer) {
        // One DefaultItemFailureListener instance is shared. Each cast picks the matching
        // listener() overload, so it is registered separately for the read, process and write
        // phases.
        final var listener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("simulacaoLoteCibStep")
                                 .<CadastroImobiliario, ItemSimulacaoLoteCib>chunk(500)
                                 .reader(reader)
                                 .processor(processor)
                                 .writer(writer)
                                 .listener((ItemReadListener<? super CadastroImobiliario>) listener)
                                 .listener((ItemProcessListener<? super CadastroImobiliario, ? super ItemSimulacaoLoteCib>) listener)
                                 .listener((ItemWriteListener<? super ItemSimulacaoLoteCib>) listener)
                                 .allowStartIfComplete(Boolean.TRUE)
                                 .build();
    }
}
