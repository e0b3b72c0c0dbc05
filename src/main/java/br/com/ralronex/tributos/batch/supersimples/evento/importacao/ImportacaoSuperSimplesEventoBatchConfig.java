/*
 * Builds a single-step job in which the validator checks the launch parameters, the job listener
 * runs around the step, and the step pulls items from the reader, hands each to the processor and
 * passes every chunk to the writer inside one transaction. The step bean is a parameter of the job
 * bean, so Spring creates the step, and with it the reader, processor and writer resolved by type,
 * before the job.
 */
package br.com.ralronex.tributos.batch.supersimples.evento.importacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoCnpjDTO;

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

/**
 * Wires the Super Simples event-file import. DTOs read from the file become CNPJ event entities,
 * in chunks of 500 items.
 */
@Configuration
public class ImportacaoSuperSimplesEventoBatchConfig {

    /**
     * The qualifier lets a caller holding several Job beans pick this one by name, while the name
     * used in the job repository comes from the JobType value.
     */
    @Qualifier("importacaoSuperSimplesEventoBatchJob")
    @Bean
    public Job importacaoSuperSimplesEventoBatchJob(JobBuilderFactory jobBuilderFactory,
        Step importacaoSuperSimplesEventoStep,
        ImportacaoSuperSimplesEventoJobListener importacaoSuperSimplesEventoJobListener) {

        final var validator = new DefaultJobParametersValidator();
        // Both keys must be present at launch. idArquivoEvento is read by the listener, the
        // processor and the writer.
        validator.setRequiredKeys(new String[] { "idArquivoEvento", "idArquivo" });

        // RunIdIncrementer lets the same parameters start a new job instance.
        return jobBuilderFactory.get(JobType.IMPORTACAO_ARQUIVO_SUPER_SIMPLES_EVENTO.getTipo())
            .incrementer(new RunIdIncrementer())
            .start(importacaoSuperSimplesEventoStep)
            .validator(validator)
            .listener(importacaoSuperSimplesEventoJobListener)
            .build();
    }

    /**
     * The step name, not the bean method, identifies this step's executions and saved context in
     * the job repository, so renaming it cuts a restart off from earlier runs.
     */
    @Bean
    public Step importacaoSuperSimplesEventoStep(StepBuilderFactory stepBuilderFactory,
        ImportacaoSuperSimplesEventoReader importacaoSuperSimplesEventoReader,
        ImportacaoSuperSimplesEventoProcessor importacaoSuperSimplesEventoProcessor,
        ImportacaoSuperSimplesEventoBatchWriter importacaoSuperSimplesEventoBatchWriter) {

        // One instance serves all three listener interfaces, so read, process and write failures
        // all reach the same object.
        final var defaultItemFailureListener = new DefaultItemFailureListener();

        // The casts choose which listener overload each call binds to. The type parameters require
        // the processor to turn each DTO into an entity.
        return stepBuilderFactory.get("importacaoSuperSimplesEventoStep")
            .<SuperSimplesArquivoEventoCnpjDTO, SuperSimplesArquivoEventoCnpj>chunk(500)
            .reader(importacaoSuperSimplesEventoReader)
            .processor(importacaoSuperSimplesEventoProcessor)
            .writer(importacaoSuperSimplesEventoBatchWriter)
            .listener((ItemReadListener<? super SuperSimplesArquivoEventoCnpjDTO>) defaultItemFailureListener)
            .listener((ItemProcessListener) defaultItemFailureListener)
            .listener((ItemWriteListener<? super SuperSimplesArquivoEventoCnpj>) defaultItemFailureListener)
            .build();
    }
}
