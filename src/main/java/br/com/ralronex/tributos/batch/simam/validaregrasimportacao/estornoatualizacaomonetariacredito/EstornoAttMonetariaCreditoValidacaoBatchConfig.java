/*
 * Wires one job to a single chunk step. The step-scoped reader streams rows, the processor turns
 * each row into a list of ErrosImportacaoSIMAM, and the writer and step listener shared from the
 * parent package handle the results. Required job parameters are checked when the job is launched,
 * before the step starts.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoatualizacaomonetariacredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoAtualizacaoMonetariaCredValidacaoDTO;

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
public class EstornoAttMonetariaCreditoValidacaoBatchConfig {

    /**
     * The Step parameter name matches the step bean declared below in this class.
     */
    @Bean
    @Qualifier(value = "estornoAtualizacaoMonetariaCreditoValidacaoBatchJob")
    public Job estornoAtualizacaoMonetariaCreditoValidacaoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step estornoAtualizacaoMonetariaCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch that lacks any of these three keys fails validation before the step runs. Extra
        // keys are still accepted, because no optional keys are set.
        validator.setRequiredKeys(new String[] {"entidade", "dataInicial", "dataFinal"});
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(estornoAtualizacaoMonetariaCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step estornoAtualizacaoMonetariaCreditoValidacaoStep(
            StepBuilderFactory stepBuilderFactory,
            EstornoAttMonetariaCreditoBatchReader reader,
            EstornoAttMonetariaCreditoBatchProcessor processor,
            ValidaRegrasImportacaoBatchWriter writer,
            ValidaRegrasImportacaoSimAMStepListener listener) {
        return stepBuilderFactory.get("estornoAtualizacaoMonetariaCreditoValidacaoStep")
                .<EstornoAtualizacaoMonetariaCredValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }

}
