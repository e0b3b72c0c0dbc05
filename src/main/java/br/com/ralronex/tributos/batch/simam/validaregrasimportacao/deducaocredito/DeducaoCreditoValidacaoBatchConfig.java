/*
 * Defines the batch job that validates imported credit-deduction rows. The job requires an entity
 * and a date range at launch. Its single step pulls rows through the step-scoped cursor reader,
 * converts each into a list of import errors with the processor, and passes the lists to the
 * writer shared with the other validation jobs, with the shared listener attached.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoValidacaoDTO;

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
public class DeducaoCreditoValidacaoBatchConfig {

    @Qualifier("deducaoCreditoValidacaoBatchJob")
    @Bean
    public Job deducaoCreditoValidacaoBatchJob
            (JobBuilderFactory jobBuilderFactory,
             Step deducaoCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();

        // A launch missing any of these keys is rejected before the step starts, which the reader
        // depends on when it casts and converts the values.
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // The job name comes from the JobType constant. The incrementer supplies a new run.id so
        // the same parameters can be run again as a new instance.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_DEDUCAO_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(deducaoCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step deducaoCreditoValidacaoStep(
            StepBuilderFactory stepBuilderFactory,
            DeducaoCreditoValidacaoBatchReader reader,
            DeducaoCreditoValidacaoBatchProcessor processor,
            ValidaRegrasImportacaoBatchWriter writer,
            ValidaRegrasImportacaoSimAMStepListener listener
    ) {
        // Chunks of 10000 items match the reader's fetch size. Each chunk's error lists reach the
        // writer in one call and are committed together.
        return stepBuilderFactory.get("deducaoCreditoValidacaoStep")
                .<DeducaoCreditoValidacaoDTO,List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
