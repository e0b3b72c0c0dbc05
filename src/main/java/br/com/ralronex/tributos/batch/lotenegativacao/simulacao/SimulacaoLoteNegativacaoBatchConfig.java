/*
 * Defines a Spring Batch job that checks its launch parameters and then runs one chunk-oriented
 * step, which reads, processes and writes ItensSimulacaoLoteNegativacao items. The job bean
 * receives the step bean and a job listener by injection, so Spring must build the step first. The
 * step in turn receives the reader, processor and writer beans by injection.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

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
public class SimulacaoLoteNegativacaoBatchConfig {
    @Bean
    @Qualifier("simulacaoLoteNegativacaoBatchJob")
    public Job simulacaoLoteNegativacaoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                Step simulacaoLoteNegativacaoStep,
                                                SimulacaoLoteNegativacaoJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The job refuses to launch unless both parameters are present.
        validator.setRequiredKeys(new String[]{"idLote", "geracaoLoteNegativacaoDto"});

        // The job name comes from the JobType constant. RunIdIncrementer supplies a fresh run.id
        // parameter when a launcher asks for the next parameters, so a relaunch with the same
        // idLote can start a new job instance.
        return jobBuilderFactory.get(JobType.SIMULACAO_LOTE_NEGATIVACAO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(simulacaoLoteNegativacaoStep)
                .build();
    }

    @Bean
    public Step simulacaoLoteNegativacaoStep(StepBuilderFactory stepBuilderFactory,
                                             SimulacaoLoteNegativacaoAgrupadorBatchReader reader,
                                             SimulacaoLoteNegativacaoBatchProcessor processor,
                                             SimulacaoLoteNegativacaoBatchWriter writer) {
        // The listener is cast to Object so that the builder's generic listener(Object) overload
        // is chosen.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Items move through in chunks of 500, and each chunk is written before the next one is
        // read. allowStartIfComplete lets this step run again even after an earlier execution of
        // it completed.
        return stepBuilderFactory.get("simulacaoLoteNegativacaoStep")
                .<ItensSimulacaoLoteNegativacao, ItensSimulacaoLoteNegativacao>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .listener((Object) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
