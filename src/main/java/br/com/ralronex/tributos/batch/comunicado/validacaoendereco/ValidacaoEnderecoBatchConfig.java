/*
 * Wires the address-validation batch job, which runs one chunk-oriented step that reads
 * notification sequence numbers, validates each one and then writes. Spring injects the job
 * listener and the step bean into the job bean, so the reader, processor and writer beans are
 * resolved through the step. The job and its components all depend on the job parameters entidade,
 * exercicio and idComunicado.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDto;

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
public class ValidacaoEnderecoBatchConfig {

    /**
     * The job name comes from the job type enum rather than a literal, so launchers that look the
     * job up by that type value must use the same constant.
     */
    @Bean
    @Qualifier("validacaoEnderecoBatchJob")
    public Job validacaoEnderecoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            ValidacaoEnderecoJobListener validacaoEnderecoJobListener,
            Step validacaoEnderecoStep
    ) {

        // Launching without any one of the three keys fails validation before the job starts, so
        // the components that read these parameters can assume they are present.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "exercicio", "idComunicado"});

        // RunIdIncrementer adds a new run id each time the job is launched through it, so the same
        // entidade, exercicio and idComunicado can run again as a fresh job instance.
        return jobBuilderFactory
                .get(JobType.COMUNICADO_VALIDACAO_ENDERECOS.getTipo())
                .validator(validator)
                .listener(validacaoEnderecoJobListener)
                .incrementer(new RunIdIncrementer())
                .start(validacaoEnderecoStep)
                .build();
    }

    /**
     * The step reads Long sequence numbers and hands ComunicadoCadastroDto items to the writer.
     */
    @Bean
    public Step validacaoEnderecoStep(
            StepBuilderFactory stepBuilderFactory,
            ValidacaoEnderecoBatchReader validacaoEnderecoBatchReader,
            ValidacaoEnderecoBatchProcessor validacaoEnderecoBatchProcessor,
            ValidacaoEnderecoBatchWriter validacaoEnderecoBatchWriter
    ) {

        // One listener instance is shared by all three registrations below, and each cast chooses
        // the listener overload for read, process or write callbacks.
        final DefaultItemFailureListener itemFailureListener = new DefaultItemFailureListener();

        // With a chunk size of 1000, up to 1000 sequences are read and processed one by one, then
        // passed to the writer as a single list in one transaction. allowStartIfComplete lets this
        // step run again even if it already completed in the same job instance.
        return stepBuilderFactory
                .get("validacaoEnderecoStep")
                .<Long, ComunicadoCadastroDto>chunk(1000)
                .reader(validacaoEnderecoBatchReader)
                .processor(validacaoEnderecoBatchProcessor)
                .writer(validacaoEnderecoBatchWriter)
                .listener((ItemReadListener<? super Long>) itemFailureListener)
                .listener((ItemProcessListener<? super Long, ? super ComunicadoCadastroDto>) itemFailureListener)
                .listener((ItemWriteListener<? super ComunicadoCadastroDto>) itemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
