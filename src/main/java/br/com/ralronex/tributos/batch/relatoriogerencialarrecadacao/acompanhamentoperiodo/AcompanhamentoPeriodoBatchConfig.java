/*
 * Wires the period collection monitoring job as one chunked step. The reader streams
 * AnaliseArrecadacaoDTO rows, the processor turns each into an AnaliseArrecadacao entity, and the
 * writer saves them. The job rejects launches missing exercicio, mes or dia, and attaches the
 * listener that sends start and end notifications. The step registers a shared failure listener
 * for read, process and write errors.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.acompanhamentoperiodo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.dto.relatoriogerencial.AnaliseArrecadacaoDTO;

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
public class AcompanhamentoPeriodoBatchConfig {

    @Qualifier("acompanhamentoPeriodoBatchJob")
    @Bean
    public Job acompanhamentoPeriodoBatchJob(JobBuilderFactory jobBuilderFactory,
                                             Step acompanhamentoPeriodoStep,
                                             AcompanhamentoPeriodoJobListener listener) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch missing any of these keys fails validation before the step runs. No optional
        // keys are set, so extra parameters such as run.id are not rejected.
        validator.setRequiredKeys(new String[]{"exercicio", "mes", "dia"});
        // The job name comes from JobType. RunIdIncrementer adds run.id, so the same
        // exercicio/mes/dia can run again as a new instance.
        return jobBuilderFactory.get(JobType.ACOMPANHAMENTO_PERIODO_ARRECADACAO.getTipo()).incrementer(new RunIdIncrementer())
                .start(acompanhamentoPeriodoStep).validator(validator)
                .listener(listener).build();
    }

    @Bean
    public Step acompanhamentoPeriodoStep(StepBuilderFactory stepBuilderFactory,
                                          AcompanhamentoPeriodoReader reader,
                                          AcompanhamentoPeriodoProcessor processor,
                                          AcompanhamentoPeriodoBatchWriter writer) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Each chunk reads and processes 500 items, then writes them in one transaction. This
        // matches the reader's fetch size of 500.
        return stepBuilderFactory.get("acompanhamentoPeriodoStep").<AnaliseArrecadacaoDTO, AnaliseArrecadacao>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super AnaliseArrecadacaoDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super AnaliseArrecadacaoDTO, ? super AnaliseArrecadacao>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super AnaliseArrecadacao>) defaultItemFailureListener)
                .build();
    }
}
