/*
 * Spring configuration for the bulk-edit batch job. The job checks its parameters, runs
 * EdicaoEmMassaJobListener around the whole run, and executes one chunked step. In that step,
 * EdicaoEmMassaBatchReader streams cadastro ids, EdicaoEmMassaBatchProcessor turns each id into an
 * IEdicaoEmMassa entity, and EdicaoEmMassaBatchWriter persists each chunk. A single
 * DefaultItemFailureListener is attached to the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.alteracaocadastroemmassa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.edicaoemmassa.IEdicaoEmMassa;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EdicaoEmMassaBatchConfig {

    @Qualifier("edicaoEmMassaBatchJob")
    @Bean
    public Job edicaoEmMassaBatchJob(JobBuilderFactory jobs,
                                     EdicaoEmMassaJobListener edicaoEmMassaJobListener,
                                     Step edicaoEmMassaStep) {
        // With optional keys set, the validator rejects a launch that lacks "filtro". It also
        // rejects a launch carrying any key other than "filtro", "tipo" or "data".
        DefaultJobParametersValidator defaultJobParametersValidator = new DefaultJobParametersValidator();
        defaultJobParametersValidator.setRequiredKeys(new String[]{"filtro"});
        defaultJobParametersValidator.setOptionalKeys(new String[]{"tipo", "data"});
        // The job name comes from JobType, so launchers and job repository queries must use that
        // same string.
        return jobs.get(JobType.EDICAO_EM_MASSA.getTipo())
                .validator(defaultJobParametersValidator)
                .listener(edicaoEmMassaJobListener)
                .start(edicaoEmMassaStep)
                .build();
    }

    @Bean
    public Step edicaoEmMassaStep(final StepBuilderFactory stepBuilderFactory,
                                  final EdicaoEmMassaBatchReader reader,
                                  final EdicaoEmMassaBatchProcessor processor,
                                  final EdicaoEmMassaBatchWriter writer) {
        var defaultItemFailureListener = new DefaultItemFailureListener();
        // Chunk size 1000 means 1000 ids are read and processed, then written together in one
        // transaction. For example, 2500 ids give chunks of 1000, 1000 and 500.
        return stepBuilderFactory.get("edicaoEmMassaStep")
                .<Long, IEdicaoEmMassa>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Long>) defaultItemFailureListener)
                .listener((ItemProcessListener<Long, IEdicaoEmMassa>) defaultItemFailureListener)
                .listener((ItemWriteListener<IEdicaoEmMassa>) defaultItemFailureListener)
                .build();
    }
}
