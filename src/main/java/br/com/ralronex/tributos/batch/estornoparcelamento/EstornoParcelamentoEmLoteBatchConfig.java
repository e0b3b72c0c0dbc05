/*
 * Defines the batch job that takes the pending items of one reversal generation, identified by
 * idGeracao, through a single step. The job listener wraps the run with situation updates and
 * notifications. Inside the step, the reader streams items, the processor decides or performs each
 * reversal, and the writer saves the situation that results for each item. The step is fault
 * tolerant with a skip-everything policy, so a failing item goes to the skip listener and the step
 * continues.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteItemProcessavelDTO;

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
public class EstornoParcelamentoEmLoteBatchConfig {

    @Bean
    @Qualifier("EstornoParcelamentoEmLoteBatchJob")
    public Job estornoParcelamentoEmLoteBatchJob(
            JobBuilderFactory jobBuilderFactory,
            EstornoParcelamentoEmLoteBatchListener listener,
            Step estornoParcelamentoEmLoteStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only idGeracao is required. Because optional keys are also set, the validator rejects
        // any parameter key that is in neither list.
        validator.setRequiredKeys(new String[]{"idGeracao"});
        validator.setOptionalKeys(new String[]{"timestamp", "totalItems", "skipBloqueioJudicial"});
        return jobBuilderFactory.get(JobType.ESTORNO_PARCELAMENTO_EM_LOTE.getTipo())
                .validator(validator)
                .listener(listener)
                .start(estornoParcelamentoEmLoteStep)
                .build();
    }

    @Bean
    public Step estornoParcelamentoEmLoteStep(
            StepBuilderFactory stepBuilderFactory,
            EstornoParcelamentoEmLoteBatchReader reader,
            EstornoParcelamentoEmLoteBatchProcessor processor,
            EstornoParcelamentoEmLoteBatchWriter writer,
            EstornoParcelamentoEmLoteStepListener stepListener,
            EstornoParcelamentoEmLoteSkipListener skipListener) {
        // Each chunk holds one item, so each item commits on its own. A failure rolls back only
        // that item before the item is skipped.
        return stepBuilderFactory.get("estornoParcelamentoEmLoteStep")
                .<EstornoParcelamentoEmLoteItemProcessavelDTO, EstornoParcelamentoEmLoteItemProcessavelDTO>chunk(1)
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
