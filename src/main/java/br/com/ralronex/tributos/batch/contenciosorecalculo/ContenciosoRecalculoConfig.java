/*
 * Builds the contencioso recalculation job as one chunk-oriented step. The job checks its launch
 * parameters, runs the job listener around the execution and then starts the step. The step reads
 * ContenciosoDebito items, passes each one through the processor and hands the rest to the writer.
 * A single failure listener watches all three phases of the step.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.JobType;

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
 * JobConfig para recalcular os débitos pertencentes a um contencioso.
 */
@Configuration
public class ContenciosoRecalculoConfig {

    /**
     * Every key listed here must be among the launch parameters, or the validator rejects the job
     * before any step runs. The processor also reads "data" with requireNonNull.
     */
    private static final String[] REQUIRED_JOB_PARAMETERS = {"idContencioso", "exercicio", "idDivida", "debitos"};

    /**
     * The job is named after the CONTENCIOSO_RECALCULO job type, and the qualifier lets injection
     * points select this Job by that bean name.
     */
    @Bean
    @Qualifier("contenciosoRecalculoBatchJob")
    public Job contenciosoRecalculoBatchJob(JobBuilderFactory jobBuilderFactory, Step contenciosoRecalculoStep, ContenciosoRecalculoJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only required keys are set and no optional keys, so extra parameters such as run.id and
        // data still pass the check.
        validator.setRequiredKeys(REQUIRED_JOB_PARAMETERS);

        // The RunIdIncrementer lets a launcher start a new job instance with the same business
        // parameters, because it adds its own run.id parameter.
        return jobBuilderFactory
            .get(JobType.CONTENCIOSO_RECALCULO.getTipo())
            .validator(validator)
            .listener(listener)
            .incrementer(new RunIdIncrementer())
            .start(contenciosoRecalculoStep)
            .build();
    }

    @Bean
    public Step contenciosoRecalculoStep(StepBuilderFactory stepBuilderFactory,
                                         ContenciosoRecalculoReader contenciosoRecalculoReader,
                                         ContenciosoRecalculoProcessor contenciosoRecalculoProcessor,
                                         ContenciosoRecalculoWriter contenciosoRecalculoWriter) {
        // One instance is registered three times, and each cast picks the listener overload for
        // that role, so it receives read, process and write callbacks.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are committed in chunks of 10, so a failure rolls back only the current chunk
        // while earlier chunks stay committed. Items the processor turns into null drop out of the
        // chunk before the writer sees it.
        return stepBuilderFactory
                .get("contenciosoRecalculoStep")
                .<ContenciosoDebito, ContenciosoDebito>chunk(10)
                .reader(contenciosoRecalculoReader)
                .processor(contenciosoRecalculoProcessor)
                .writer(contenciosoRecalculoWriter)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();
    }
}
