/*
 * Wires a one-step Spring Batch job that builds a protest remittance. The step reads Protesto
 * entities, the processor maps each one to a list of ProtestoRemessaItem, and the writer saves
 * those lists. The job adds parameter validation, a start/end listener and a run-id incrementer.
 * The reader and writer are step scoped, so a new instance is created for each step execution and
 * can read that run's job parameters.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;

import java.util.List;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GerarProtestoRemessaBatchConfig {

    @Bean
    public Job gerarProtestoRemessaBatchJob(
            JobBuilderFactory jobBuilderFactory,
            GerarProtestoRemessaJobListener jobListener,
            Step gerarProtestoRemessaStep) {
        DefaultJobParametersValidator jobParametersValidator = new DefaultJobParametersValidator();
        // Both keys are read later by step-scoped beans: the id by the processor and writer, the
        // JSON DTO by the reader. A launch missing either one fails validation before any step
        // runs.
        jobParametersValidator.setRequiredKeys(new String[]{"idProtestoRemessa", "gerarProtestoRemessaDTO"});
        // The job name comes from the JobType constant. The RunIdIncrementer supplies a new run.id
        // when a launcher asks for the next parameters, so the same idProtestoRemessa and DTO can
        // run again as a new instance.
        return jobBuilderFactory
                .get(JobType.GERAR_PROTESTO_REMESSA.getTipo())
                .validator(jobParametersValidator)
                .listener(jobListener)
                .incrementer(new RunIdIncrementer())
                .start(gerarProtestoRemessaStep)
                .build();
    }

    @Bean
    public Step gerarProtestoRemessaStep(
            StepBuilderFactory stepBuilderFactory,
            GerarProtestoRemessaBatchReader reader,
            GerarProtestoRemessaBatchProcessor processor,
            GerarProtestoRemessaBatchWriter writer) {
        // One listener instance fills all three roles. The casts select the typed listener
        // overload for each role, which a plain call could not choose between.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // A chunk holds 100 processed items, each of them a list, so one write call receives up to
        // 100 lists. This matches the reader's page size of 100.
        return stepBuilderFactory
                .get("gerarProtestoRemessaStep")
                .<Protesto, List<ProtestoRemessaItem>>chunk(100)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();
    }
}
