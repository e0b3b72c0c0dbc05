/*
 * Wires the manual comunicado generation job. A single chunk step reads
 * ComunicadoDebitoConsultaDTO rows through ComunicadoManualBatchReader, turns each row into a
 * ComunicadoCadastro with ComunicadoManualBatchProcessor, and hands the chunks to
 * ComunicadoManualBatchWriter. The job validates its parameters before it runs and calls
 * ComunicadoManualJobListener before and after the step.
 */
package br.com.ralronex.tributos.batch.comunicado.manual;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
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
public class ComunicadoManualBatchConfig {

    @Bean
    @Qualifier(value = "comunicadoManualBatchJob")
    public Job comunicadoManualBatchJob(JobBuilderFactory jobBuilderFactory, ComunicadoManualJobListener listener, Step comunicadoManualStep) {
        // The first five keys are required and the last two are optional. Because the optional
        // list is not empty, DefaultJobParametersValidator also rejects any key outside both
        // lists, so a new job parameter must be added here.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
                new String[]{"entidade", "exercicioComunicado", "idComunicado", "tipoComunicado", "filtroUtilizado"},
                new String[]{"vinculoProprietario", "VALIDACOMUNICADODUPLICADO"});
        // RunIdIncrementer lets a launcher derive the next parameters for a new job instance, and
        // the job runs its single step with no further flow.
        return jobBuilderFactory.get(JobType.COMUNICADO_GERACAO_MANUAL.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer()).start(comunicadoManualStep)
                .build();
    }

    @Bean
    public Step comunicadoManualStep(StepBuilderFactory stepBuilderFactory,
                                     ComunicadoManualBatchReader reader,
                                     ComunicadoManualBatchProcessor processor,
                                     ComunicadoManualBatchWriter writer) {
        // One failure listener instance serves read, process and write events. Each cast below
        // picks the typed listener overload for one event kind, so the instance is registered once
        // per kind.
        DefaultItemFailureListener failureListener = new DefaultItemFailureListener();
        return stepBuilderFactory
                .get("comunicadoManualStep")
                .<ComunicadoDebitoConsultaDTO, ComunicadoCadastro>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<ComunicadoDebitoConsultaDTO>) failureListener)
                .listener((ItemProcessListener<ComunicadoDebitoConsultaDTO, Object>) failureListener)
                .listener((ItemWriteListener<ComunicadoCadastro>) failureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();

    }
}
