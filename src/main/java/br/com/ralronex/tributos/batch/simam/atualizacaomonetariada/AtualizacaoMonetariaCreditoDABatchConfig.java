package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;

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

/**
 * Builds the monetary-update debt job and its single chunk step. The job checks for four required
 * parameters and uses AtualizacaoMonetariaCreditoDAJobListener. The step reads DTO rows, turns
 * each one into a TipoAtualizacaoMonetariaCreditoDA through the processor, and writes them in
 * chunks. One shared failure listener is attached for read, process and write events, together
 * with MovimentacaoMensalStepListener.
 */
@Configuration
public class AtualizacaoMonetariaCreditoDABatchConfig {

    @Bean
    @Qualifier("atualizacaoMonetariaCreditoDABatchJob")
    public Job atualizacaoMonetariaCreditoDABatchJob(JobBuilderFactory jobBuilderFactory,
                                                     AtualizacaoMonetariaCreditoDAJobListener listener,
                                                     Step atualizacaoMonetariaCreditoDAStep) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The validator rejects a launch when any of these keys is absent. The reader, processor
        // and listener all read these parameters.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade", "exercicio"});

        return jobBuilderFactory.get(JobType.SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(atualizacaoMonetariaCreditoDAStep)
                .build();
    }

    @Bean
    public Step atualizacaoMonetariaCreditoDAStep(StepBuilderFactory stepBuilderFactory,
                                                  AtualizacaoMonetariaCreditoDABatchReader reader,
                                                  AtualizacaoMonetariaCreditoDABatchProcessor processor,
                                                  AtualizacaoMonetariaCreditoDABatchWriter writer,
                                                  MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // A single instance serves all three listener roles. The casts pick the listener(...)
        // overload for each interface.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("atualizacaoMonetariaCreditoDAStep")
                .<AtualizacaoMonetariaCreditoDAConsultaDTO, TipoAtualizacaoMonetariaCreditoDA>chunk(10_000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Object>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
