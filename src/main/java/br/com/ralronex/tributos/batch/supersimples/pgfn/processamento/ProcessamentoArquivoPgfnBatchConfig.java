/*
 * Wires the PGFN debit generation job. It has a single step that reads a file's stored items from
 * the database in chunks of 500, runs each item through the processor and writes the items that
 * remain. A job listener marks the file's start and end. The job refuses to start without the
 * idArquivoPgfn parameter, which the reader, writer and listener all read.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.processamento;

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
public class ProcessamentoArquivoPgfnBatchConfig {

    @Bean
    @Qualifier("processamentoArquivoPgfnBatchJob")
    public Job processamentoArquivoPgfnBatchJob(JobBuilderFactory jobBuilderFactory,
                                                Step processamentoArquivoPgfnStep,
                                                ProcessamentoArquivoPgfnJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only required keys are set, so extra parameters such as run.id are still accepted.
        validator.setRequiredKeys(new String[]{"idArquivoPgfn"});
        // RunIdIncrementer lets the same idArquivoPgfn run again as a new job instance when the
        // launcher requests the next parameters.
        return jobBuilderFactory.get(JobType.PROCESSAMENTO_ARQUIVO_PGFN.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(processamentoArquivoPgfnStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step processamentoArquivoPgfnStep(
            StepBuilderFactory stepBuilderFactory,
            ProcessamentoArquivoPgfnReader reader,
            ProcessamentoArquivoPgfnProcessor processor,
            ProcessamentoArquivoPgfnBatchWriter writer
    ) {
        // The casts below each select one listener overload, so this single instance is registered
        // for read, process and write events.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk of 500 items is read, processed and written in one transaction, so a failing
        // write rolls back the whole chunk.
        return stepBuilderFactory.get("processamentoArquivoPgfnStep")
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
