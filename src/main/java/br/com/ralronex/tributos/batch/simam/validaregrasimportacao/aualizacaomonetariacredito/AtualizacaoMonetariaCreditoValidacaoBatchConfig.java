/*
 * Builds the batch job that checks imported monetary-update credit rows against validation rules.
 * The job first checks its launch parameters, then runs one chunked step. In that step the
 * step-scoped reader streams rows, the processor turns each row into a list of import errors, and
 * the shared writer receives those lists. The shared step listener is attached to the same step.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.aualizacaomonetariacredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AttMonetariaCreditoValidacaoDTO;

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
public class AtualizacaoMonetariaCreditoValidacaoBatchConfig {

    @Qualifier("atualizacaoMonetariaCreditoValidacaoBatchJob")
    @Bean
    public Job atualizacaoMonetariaCreditoValidacaoBatchJob
            (JobBuilderFactory jobBuilderFactory,
             Step atualizacaoMonetariaCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();

        // Launch fails with a JobParametersInvalidException when any of these keys is absent, so
        // the reader's casts always find entidade and both dates.
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // The RunIdIncrementer adds a run.id when the next parameters are requested, letting the
        // same entity and date range start a fresh job instance.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ATUALIZACAO_MONETARIA_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(atualizacaoMonetariaCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step atualizacaoMonetariaCreditoValidacaoStep(
            StepBuilderFactory stepBuilderFactory,
            AtualizacaoMonetariaCreditoValidacaoBatchReader reader,
            AtualizacaoMonetariaCreditoValidacaoBatchProcessor processor,
            ValidaRegrasImportacaoBatchWriter writer,
            ValidaRegrasImportacaoSimAMStepListener listener
    ) {
        // Up to 10000 rows are read and processed per chunk, then the writer is called once with
        // their error lists and the chunk commits; this equals the reader's fetch size.
        return stepBuilderFactory.get("atualizacaoMonetariaCreditoValidacaoStep")
                .<AttMonetariaCreditoValidacaoDTO,List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
