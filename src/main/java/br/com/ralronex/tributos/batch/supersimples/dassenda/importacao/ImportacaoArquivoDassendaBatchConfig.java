/*
 * Wires the DASSENDA file import as a Spring Batch job with a single chunk-oriented step. The
 * reader turns pipe-delimited lines into DTOs, the processor turns them into entities linked to
 * the file record, and the writer saves them. The job listener marks the import as started and
 * finished around the run and sends notifications. A shared failure listener watches each item
 * phase. Both job parameters must be present before anything runs.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemEntityDTO;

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
public class ImportacaoArquivoDassendaBatchConfig {

    @Qualifier("importacaoArquivoDassendaBatchJob")
    @Bean
    public Job importacaoArquivoDassendaBatchJob(
            final JobBuilderFactory jobBuilderFactory,
            final Step importacaoArquivoDassendaStep,
            final ImportacaoArquivoDassendaJobListener listener) {
        // A launch missing either idArquivoDassenda or idArquivo is rejected here before the job
        // listener or the step runs. The reader, processor and writer later read these same keys
        // from the job parameters.
        var validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idArquivoDassenda", "idArquivo"});
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_DASSENDA.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(importacaoArquivoDassendaStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step importacaoArquivoDassendaStep(
            final StepBuilderFactory stepBuilderFactory,
            final ImportacaoArquivoDassendaReader reader,
            final ImportacaoArquivoDassendaProcessor processor,
            final ImportacaoArquivoDassendaBatchWriter writer) {

        // One instance serves all three phases. Each cast selects the typed listener overload, so
        // the same object is registered as a read, a process and a write listener.
        var defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("importacaoArquivoDassendaStep")
                .<DassendaArquivoItemDTO, DassendaArquivoItemEntityDTO>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();
    }
}
