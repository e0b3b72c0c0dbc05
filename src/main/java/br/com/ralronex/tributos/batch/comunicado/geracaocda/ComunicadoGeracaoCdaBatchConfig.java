/*
 * Wires the CDA-based comunicado generation job. A single chunk step reads grouped lote items,
 * turns each one into a ComunicadoCadastro in the processor and hands each chunk to the writer.
 * The job listener runs around that step. The step-scoped reader and processor take their settings
 * from the same job parameters that the listener reads.
 */
package br.com.ralronex.tributos.batch.comunicado.geracaocda;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.ComunicadoLoteGeracaoCdaDTO;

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

import static java.lang.Boolean.TRUE;

@Configuration
public class ComunicadoGeracaoCdaBatchConfig {

    @Qualifier("comunicadoGeracaoCdaBatchJob")
    @Bean
    public Job comunicadoGeracaoCdaBatchJob(JobBuilderFactory jobBuilderFactory,
                                            ComunicadoGeracaoCdaJobListener comunicadoGeracaoCdaJobListener,
                                            Step comunicadoGeracaoCdaStep) {

        // Only idLoteSimulacao is required. With no optional keys set,
        // DefaultJobParametersValidator accepts any other keys. A launch without idLoteSimulacao
        // fails before the listener or the step runs.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idLoteSimulacao"});

        // RunIdIncrementer only takes effect when the launcher asks the job for its next
        // parameters. It then adds an incremented run.id, so otherwise equal parameters start a
        // new job instance.
        return jobBuilderFactory.get(JobType.COMUNICADO_GERACAO_CDA.getTipo())
                .validator(validator)
                .listener(comunicadoGeracaoCdaJobListener)
                .incrementer(new RunIdIncrementer())
                .start(comunicadoGeracaoCdaStep)
                .build();
    }

    @Bean
    public Step comunicadoGeracaoCdaStep(StepBuilderFactory stepBuilderFactory,
                                         ComunicadoGeracaoCdaBatchReader comunicadoGeracaoCdaBatchReader,
                                         ComunicadoGeracaoCdaBatchProcessor comunicadoGeracaoCdaBatchProcessor,
                                         ComunicadoGeracaoCdaBatchWriter comunicadoGeracaoCdaBatchWriter) {
        // One listener instance is registered three times. Each cast selects the typed listener
        // overload, so the same object receives the read, process and write callbacks.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Chunks of 500 match the reader's page size of 500, so each commit covers one page.
        // allowStartIfComplete makes this step run again on a restart even if it completed before.
        return stepBuilderFactory.get("comunicadoGeracaoCdaStep")
                .<ComunicadoLoteGeracaoCdaDTO, ComunicadoCadastro>chunk(500)
                .reader(comunicadoGeracaoCdaBatchReader)
                .processor(comunicadoGeracaoCdaBatchProcessor)
                .writer(comunicadoGeracaoCdaBatchWriter)
                .listener((ItemReadListener<? super ComunicadoLoteGeracaoCdaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super ComunicadoLoteGeracaoCdaDTO, ? super ComunicadoCadastro>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super ComunicadoCadastro>) defaultItemFailureListener)
                .allowStartIfComplete(TRUE)
                .build();
    }
}
