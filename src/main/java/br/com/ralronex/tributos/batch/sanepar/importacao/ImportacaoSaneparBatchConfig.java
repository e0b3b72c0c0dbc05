/*
 * Builds the Sanepar payment-file import job, which has a single step that reads fixed-width lines
 * into BaixaSaneparItem objects and writes them in chunks of 500, with no processor between the
 * reader and the writer. The reader and the writer take idBaixa, tipoBaixa and idArquivo from the
 * job parameters, and a job listener marks the import as started and finished around the step.
 */
package br.com.ralronex.tributos.batch.sanepar.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;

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
public class ImportacaoSaneparBatchConfig {

    @Qualifier("importacaoSaneparBatchJob")
    @Bean
    public Job importacaoSaneparBatchJob(JobBuilderFactory jobBuilderFactory, Step importacaoSaneparStep, ImportacaoSaneparJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The validator only checks that these keys are present. The reader casts idArquivo to
        // Long and tipoBaixa to String, and the writer reads idBaixa as a Long, so each must also
        // be passed with that type.
        validator.setRequiredKeys(new String[]{"idBaixa", "tipoBaixa", "idArquivo"});
        // RunIdIncrementer adds a run id, which lets a launcher that uses the incrementer start a
        // fresh job instance for the same idBaixa after an earlier run finished.
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_BAIXA_SANEPAR.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(importacaoSaneparStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step importacaoSaneparStep(StepBuilderFactory stepBuilderFactory,
                                      ImportacaoSaneparReader reader,
                                      ImportacaoSaneparBatchWriter writer) {

        // One listener instance is registered for read, process and write events. Each cast picks
        // the matching listener overload, because the object fits several of them.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // The chunk size of 500 is both the commit interval and the most items the writer receives
        // per call. Input and output types match because there is no processor.
        return stepBuilderFactory.get("importacaoSaneparStep")
                .<BaixaSaneparItem, BaixaSaneparItem>chunk(500)
                .reader(reader)
                .writer(writer)
                .listener((ItemReadListener<? super BaixaSaneparItem>) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener<? super BaixaSaneparItem>) defaultItemFailureListener)
                .build();
    }
}
