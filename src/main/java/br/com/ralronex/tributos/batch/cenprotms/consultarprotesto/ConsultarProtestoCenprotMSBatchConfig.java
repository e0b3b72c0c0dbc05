/*
 * Defines the protest-lookup job and its single chunk step: the reader loads the listed Protesto
 * rows, the processor queries CENPROTMS for each, and the writer logs the results, while the
 * listener reports job start and end.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConsultarProtestoCenprotMSBatchConfig {

    @Bean
    public Job consultarProtestoCenprotMSBatchJob(
        JobBuilderFactory jobBuilderFactory,
        ConsultarProtestoCenprotMSJobListener listener,
        Step consultarProtestoCenprotMSStep
    ) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch without idsProtesto is rejected before any step runs; the reader parses this
        // value.
        validator.setRequiredKeys(new String[] { "idsProtesto" });

        // The job name comes from JobType, the same name the starter uses to look for running
        // executions.
        return jobBuilderFactory.get(JobType.CONSULTAR_PROTESTO_CENPROTMS.getTipo())
            .validator(validator)
            .listener(listener)
            .incrementer(new RunIdIncrementer())
            .start(consultarProtestoCenprotMSStep)
            .build();
    }

    @Bean
    public Step consultarProtestoCenprotMSStep(
        StepBuilderFactory stepBuilderFactory,
        ConsultarProtestoCenprotMSBatchReader reader,
        ConsultarProtestoCenprotMSBatchProcessor processor,
        ConsultarProtestoCenprotMSBatchWriter writer
    ) {
        return stepBuilderFactory.get("consultarProtestoCenprotMSStep")
            .<Protesto, CenprotMSRetornoDTO>chunk(5)
            .reader(reader)
            .processor(processor)
            .writer(writer)
            .build();
    }
}
