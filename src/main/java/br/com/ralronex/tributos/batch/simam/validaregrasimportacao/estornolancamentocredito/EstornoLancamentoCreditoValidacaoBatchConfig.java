/*
 * Wires a Spring Batch job that validates credit-entry reversal records for one entity and date
 * range. The job first checks its parameters. It then runs a single chunk step: the step-scoped
 * reader streams rows from SQL, the processor turns each row into a list of import errors, and the
 * shared writer and step listener handle those lists.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornolancamentocredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoLancamentoCreditoValidacaoDTO;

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
public class EstornoLancamentoCreditoValidacaoBatchConfig {

    @Bean
    @Qualifier("estornoLancamentoCreditoValidacaoBatchJob")
    public Job estornoLancamentoCreditoValidacaoBatchJob(JobBuilderFactory jobBuilderFactory, Step estornoLancamentoCreditoValidacaoStep) {
        // Requires entidade, dataInicial and dataFinal before the job starts, because the reader
        // casts them without null checks; since no optional keys are set, extra keys such as the
        // run.id added by the incrementer are still accepted.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] { "entidade", "dataInicial", "dataFinal" });
        // The job's name is taken from the JobType entry, not from the bean name or qualifier.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_LANCAMENTO_CREDITO.getTipo())
            .validator(validator)
            .incrementer(new RunIdIncrementer())
            .start(estornoLancamentoCreditoValidacaoStep)
            .build();
    }

    @Bean
    public Step estornoLancamentoCreditoValidacaoStep(
        StepBuilderFactory stepBuilderFactory,
        EstornoLancamentoCreditoValidacaoBatchReader reader,
        EstornoLancamentoCreditoValidacaoBatchProcessor processor,
        ValidaRegrasImportacaoBatchWriter writer,
        ValidaRegrasImportacaoSimAMStepListener listener
    ) {
        return stepBuilderFactory.get("estornoLancamentoCreditoValidacaoStep")
            .<EstornoLancamentoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000)
            .reader(reader)
            .processor(processor)
            .writer(writer)
            .listener(listener)
            .build();
    }
}
