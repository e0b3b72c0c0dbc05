/*
 * Defines the batch job that validates ArrecadacaoCreditoValidacao rows, made of a single chunk
 * step. The step reads rows, and the processor turns each one into a list of ErrosImportacaoSIMAM.
 * It reuses the same writer and step listener as the LancamentoCredito job. The job method
 * receives the step bean as a parameter, so Spring creates the step first.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.arrecadacaocredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.ArrecadacaoCreditoValidacao;

import java.util.List;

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
public class ArrecadacaoCreditoValidacaoBatchConfig {

    @Qualifier("arrecadacaoCreditoValidacaoBatchJob")
    @Bean
    public Job arrecadacaoCreditoValidacaoBatchJob(JobBuilderFactory jobBuilderFactory, Step arrecadacaoCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();

        // Validation stops a launch that lacks entidade, dataInicial or dataFinal before any
        // reading, because the reader casts and dereferences each of them.
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial","dataFinal"});

        // RunIdIncrementer gives each incremented launch a new run.id, so an entity and date range
        // that already ran can start again as a new instance.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ARRECADACAO_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(arrecadacaoCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step arrecadacaoCreditoValidacaoStep(StepBuilderFactory stepBuilderFactory, ArrecadacaoCreditoValidacaoBatchReader reader, ArrecadacaoCreditoValidacaoBatchProcessor processor, ValidaRegrasImportacaoBatchWriter writer, ValidaRegrasImportacaoSimAMStepListener listener) {
        // The commit interval is 100000 items, ten times the LancamentoCredito step. That many
        // DTOs and their error lists are held in memory before one writer call and one commit.
        return stepBuilderFactory.get("arrecadacaoCreditoValidacaoStep")
                .<ArrecadacaoCreditoValidacao, List<ErrosImportacaoSIMAM> > chunk(100000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
