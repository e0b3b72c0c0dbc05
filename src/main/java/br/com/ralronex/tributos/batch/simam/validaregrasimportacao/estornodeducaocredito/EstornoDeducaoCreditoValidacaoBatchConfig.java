/*
 * Wires one job to a single chunk step. Rows from the step-scoped reader pass through the
 * processor, which yields a list of ErrosImportacaoSIMAM for each row, and then go to the shared
 * writer and step listener. The job refuses to launch unless entidade, dataInicial and dataFinal
 * are all present.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoValidacaoDTO;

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
public class EstornoDeducaoCreditoValidacaoBatchConfig {

    /**
     * The Step parameter is named after the step bean declared below.
     */
    @Bean
    @Qualifier(value = "estornoDeducaoCreditoValidacaoBatchJob")
    public Job estornoDeducaoCreditoValidacaoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step estornoDeducaoCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A missing key raises a validation error when the job is launched. Keys beyond these
        // three are not rejected.
        validator.setRequiredKeys(new String[] {"entidade", "dataInicial", "dataFinal"});
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_DEDUCAO_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(estornoDeducaoCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step estornoDeducaoCreditoValidacaoStep(
            StepBuilderFactory stepBuilderFactory,
            EstornoDeducaoCreditoValidacaoBatchReader reader,
            EstornoDeducaoCreditoValidacaoBatchProcessor processor,
            ValidaRegrasImportacaoBatchWriter writer,
            ValidaRegrasImportacaoSimAMStepListener listener) {
        return stepBuilderFactory.get("estornoDeducaoCreditoValidacaoStep")
                .<EstornoDeducaoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }

}
