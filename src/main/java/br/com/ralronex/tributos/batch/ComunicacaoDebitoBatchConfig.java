/*
 * Configures the Spring Batch job that builds communications from a debt query. Its single step
 * reads query rows with the reader, turns each row into a ComunicadoCadastro with the processor,
 * and hands chunks to the writer. A shared failure listener is attached to reading, processing and
 * writing. The job listener links the run to the comunicado and sends start and end notifications.
 * A launch is rejected unless the parameters include idConsultaDebito and idComunicado.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;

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
public class ComunicacaoDebitoBatchConfig {

    @Qualifier("comunicadoDebitoBatchJob")
    @Bean
    public Job comunicadoDebitoBatchJob(
            final JobBuilderFactory jobBuilderFactory,
            final ComunicadoByConsultaDebitoJobListener listener,
            final Step comunicadoDebitoStep
    ) {
        // Only these two keys are checked, and no optional keys are declared, so any other
        // parameters pass.
        var validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idConsultaDebito", "idComunicado"});

        // The job name comes from the job type. Launchers that apply the RunIdIncrementer add a
        // fresh run.id, so repeating the same parameters starts a new job instance.
        return jobBuilderFactory.get(JobType.COMUNICADO_DEBITO.getTipo())
            .validator(validator)
            .listener(listener)
            .incrementer(new RunIdIncrementer())
            .start(comunicadoDebitoStep)
            .build();
    }

    @Bean
    public Step comunicadoDebitoStep(
            final StepBuilderFactory stepBuilderFactory,
            final ComunicadoByConsultaDebitoBatchReader reader,
            final ComunicadoByConsultaDebitoBatchProcessor processor,
            final ComunicadoByConsultaDebitoBatchWriter writer
    ) {
        // One instance serves all three listener roles. Each cast picks which listener overload of
        // the step builder receives it.
        final var defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are grouped 1000 per chunk, and each chunk is written and committed together.
        // allowStartIfComplete lets the step run again even after a completed execution of the
        // same instance.
        return stepBuilderFactory
                .get("comunicadoDebitoStep")
                .<ComunicadoDebitoConsultaDTO, ComunicadoCadastro>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super ComunicadoCadastro>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
