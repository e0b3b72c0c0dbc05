/*
 * Defines the verification job for one PGFN file: a single chunk step that reads the file's item
 * rows, passes each through the processor and saves what it returns. The idArquivoPgfn job
 * parameter is required; the reader uses it to select rows and the job listener uses it to mark
 * the start and end of the verification.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.verificacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;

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
public class VerificacaoArquivoPgfnBatchConfig {

    @Qualifier("verificacaoArquivoPgfnBatchJob")
    @Bean
    public Job verificacaoArquivoPgfnBatchJob(JobBuilderFactory jobBuilderFactory,
                                              Step verificacaoArquivoPgfnStep,
                                              VerificacaoArquivoPgfnJobListener listener) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch without idArquivoPgfn fails validation before the step runs.
        validator.setRequiredKeys(new String[]{"idArquivoPgfn"});

        // The job name comes from JobType. RunIdIncrementer gives each next-instance launch a new
        // run.id, so the same file id can be verified again as a new job instance.
        return jobBuilderFactory
                .get(JobType.VERIFICACAO_ARQUIVO_PGFN.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(verificacaoArquivoPgfnStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step verificacaoArquivoPgfnStep(StepBuilderFactory stepBuilderFactory,
                                           VerificacaoArquivoPgfnReader reader,
                                           VerificacaoArquivoPgfnProcessor processor,
                                           VerificacaoArquivoPgfnBatchWriter writer) {
        // One listener instance handles read, process and write failures; the casts below pick the
        // typed listener() overload for each role.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // A chunk size of 500 matches the reader's page size. Input and output share one DTO type
        // because the processor returns either the item it received or null.
        return stepBuilderFactory
                .get("verificacaoArquivoPgfnStep")
                .<PgfnArquivoItemEntityDTO, PgfnArquivoItemEntityDTO>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super PgfnArquivoItemEntityDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super PgfnArquivoItemEntityDTO, ? super PgfnArquivoItemEntityDTO>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super PgfnArquivoItemEntityDTO>) defaultItemFailureListener)
                .build();
    }
}
