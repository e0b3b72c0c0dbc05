/*
 * Wires the batch boleto-cancellation job: a single chunked step reads the pending items of one
 * cancellation, asks the bank to cancel each boleto and writes the outcome back. A job listener
 * wraps the run, and step and skip listeners are attached to the step.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoEmLoteItemProcessavelDTO;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.step.skip.AlwaysSkipItemSkipPolicy;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CancelamentoBoletoEmLoteBatchConfig {

    @Bean
    @Qualifier("cancelamentoBoletoEmLoteBatchJob")
    public Job cancelamentoBoletoEmLoteBatchJob(JobBuilderFactory jobBuilderFactory,
                                                CancelamentoBoletoEmLoteJobListener listener,
                                                Step cancelamentoBoletoEmLoteStep) {
        // Because optional keys are set, the validator rejects any parameter other than
        // idCancelamento, timestamp and identificadorLote, and it rejects any run without
        // idCancelamento.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idCancelamento"});
        validator.setOptionalKeys(new String[]{"timestamp", "identificadorLote"});

        return jobBuilderFactory.get(JobType.CANCELAMENTO_BOLETO_EM_LOTE.getTipo())
                .validator(validator)
                .listener(listener)
                .start(cancelamentoBoletoEmLoteStep)
                .build();
    }

    @Bean
    public Step cancelamentoBoletoEmLoteStep(StepBuilderFactory stepBuilderFactory,
                                             CancelamentoBoletoEmLoteBatchReader reader,
                                             CancelamentoBoletoEmLoteBatchProcessor processor,
                                             CancelamentoBoletoEmLoteBatchWriter writer,
                                             CancelamentoBoletoEmLoteStepListener stepListener,
                                             CancelamentoBoletoEmLoteSkipListener skipListener) {
        // Each chunk of 15 items is processed and then written in one transaction.
        // AlwaysSkipItemSkipPolicy skips every exception from reading, processing or writing
        // instead of failing the step. When a write fails, Spring Batch rewrites the chunk one
        // item at a time, so only the failing items are skipped, and the skip listener is told
        // about each one.
        return stepBuilderFactory.get("cancelamentoBoletoEmLoteStep")
                .<CancelamentoBoletoEmLoteItemProcessavelDTO, CancelamentoBoletoEmLoteItemProcessavelDTO>chunk(15)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .faultTolerant()
                .skipPolicy(new AlwaysSkipItemSkipPolicy())
                .listener(stepListener)
                .listener(skipListener)
                .build();
    }
}
