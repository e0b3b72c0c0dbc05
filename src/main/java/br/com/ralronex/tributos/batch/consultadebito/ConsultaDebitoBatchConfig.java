/*
 * Defines a Spring Batch job for debt consultation, made of one chunked step that reads Long ids,
 * has the processor turn each id into a list of ConsultaDebitoItem rows, and passes those lists to
 * the writer. The job validates its parameters first and then runs ConsultaDebitoJobListener
 * around the step. That listener's beforeJob puts values into the job execution context before the
 * step starts, and the processor reads them from there.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.domain.JobType;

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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConsultaDebitoBatchConfig {

    /**
     * The qualifier lets callers select this Job by name when other Job beans exist.
     */
    @Qualifier("consultaDebitoBatchJob")
    @Bean
    public Job consultaDebitoBatchJob(JobBuilderFactory jobBuilderFactory,
                                      ConsultaDebitoJobListener listener,
                                      Step consultaDebitoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The job will not start unless both "filtro" and "entidade" are present. The reader and
        // the job listener both parse "filtro" as JSON.
        validator.setRequiredKeys(new String[]{
                "filtro",
                "entidade"
        });
        // The job name comes from JobType.CONSULTA_DEBITO. A launcher that uses the
        // RunIdIncrementer gets a fresh run.id each time, so identical filtro/entidade values
        // still start a new instance.
        return jobBuilderFactory.get(JobType.CONSULTA_DEBITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(consultaDebitoStep)
                .build();
    }

    /**
     * The job method receives this bean through its consultaDebitoStep parameter.
     */
    @Bean
    public Step consultaDebitoStep(StepBuilderFactory stepBuilderFactory,
                                   ConsultaDebitoBatchReader reader,
                                   ConsultaDebitoBatchProcessor processor,
                                   ConsultaDebitoBatchWriter writer) {
        // A single instance is registered for read, process and write failures. The casts select
        // each typed listener overload.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Each item is one debt id that expands into a list of rows. A chunk of 10 means ten ids
        // per transaction and writer call, not ten rows.
        return stepBuilderFactory.get("consultaDebitoStep")
                .<Long, List<ConsultaDebitoItem>>chunk(10)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();
    }
}
