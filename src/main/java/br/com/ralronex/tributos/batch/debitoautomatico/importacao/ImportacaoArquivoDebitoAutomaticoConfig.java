/*
 * Wires a Spring Batch job that imports an automatic-debit file in one chunked step. The reader's
 * ArquivoDebitoAutomaticoItemDTO items pass through the processor, which turns them into FieldItem
 * values, and then go to the writer. The job will not launch without the idArquivo and nomeArquivo
 * parameters. The job listener surrounds each run with start and end notifications.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.debitoautomatico.ArquivoDebitoAutomaticoItemDTO;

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
public class ImportacaoArquivoDebitoAutomaticoConfig {

    @Qualifier("importacaoArquivoDebitoAutomaticoBatchJob")
    @Bean
    public Job importacaoArquivoDebitoAutomaticoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step importacaoArquivoDebitoAutomaticoStep,
            ImportacaoArquivoDebitoAutomaticoJobListener listener
    ) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // DefaultJobParametersValidator rejects the launch with JobParametersInvalidException when
        // either key is absent; the job listener reads nomeArquivo for its messages.
        validator.setRequiredKeys(new String[] {"idArquivo", "nomeArquivo"});

        // RunIdIncrementer supplies a growing run.id when the job is started through
        // next-parameters support, so the same file parameters can start a new job instance.
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_DEBITO_AUTOMATICO.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(importacaoArquivoDebitoAutomaticoStep)
                .validator(validator)
                .listener(listener)
                .build();

    }

    @Bean
    public Step importacaoArquivoDebitoAutomaticoStep(
            StepBuilderFactory stepBuilderFactory,
            ImportacaoArquivoDebitoAutomaticoReader reader,
            ImportacaoArquivoDebitoAutomaticoProcessor processor,
            ImportacaoArquivoDebitoAutomaticoWriter writer
    ) {


        // One listener object is registered three times; each cast chooses which listener()
        // overload, and so which interface, it is registered under, so read, process and write
        // failures all reach the same instance.
        var defaultItemFailureListener = new DefaultItemFailureListener();

        // Items are read and processed in chunks of 50, and each chunk is written in one
        // transaction.
        return stepBuilderFactory.get("importacaoArquivoDebitoAutomaticoStep")
                .<ArquivoDebitoAutomaticoItemDTO, br.com.ralronex.tributos.util.FieldItem>chunk(50)
                .reader(reader)
                .processor(processor)
                .writer(writer).listener((ItemReadListener) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener) defaultItemFailureListener)
                .build();

    }


}
