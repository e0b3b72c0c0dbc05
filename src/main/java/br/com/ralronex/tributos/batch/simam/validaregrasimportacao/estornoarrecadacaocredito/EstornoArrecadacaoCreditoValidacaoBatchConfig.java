/*
 * Defines the Spring Batch job and its single chunk-oriented step for checking collection-reversal
 * credit records. A step-scoped JDBC cursor reader streams EstornoArrecadacaoCreditoValidacao
 * rows, and the processor validates each one into a list of ErrosImportacaoSIMAM. The shared
 * writer and step listener consume those lists. The job is named by
 * JobType.VALIDA_REGRAS_ESTORNO_ARRECADACAO_CREDITO and requires entidade, dataInicial and
 * dataFinal.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoarrecadacaocredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoArrecadacaoCreditoValidacao;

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
public class EstornoArrecadacaoCreditoValidacaoBatchConfig {

  @Qualifier("estornoArrecadacaoCreditoValidacaoBtachJob")
  @Bean
  public Job estornoArrecadacaoCreditoValidacaoBtachJob(JobBuilderFactory jobBuilderFactory, Step estornoArrecadacaoCreditoValidacaoStep) {
    // The required keys are passed through the constructor with an empty optional-key array. A
    // launch missing any of them is rejected before the reader's casts run.
    DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[]{"entidade", "dataInicial", "dataFinal"}, new String[]{});
    return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_ARRECADACAO_CREDITO.getTipo())
        .validator(validator)
        .incrementer(new RunIdIncrementer())
        .start(estornoArrecadacaoCreditoValidacaoStep)
        .build();
  }

  @Bean
  public Step estornoArrecadacaoCreditoValidacaoStep(StepBuilderFactory stepBuilderFactory,
                                                     EstornoArrecadacaoCreditoValidacaoBatchReader reader,
                                                     EstornoArrecadacaoCreditoValidacaoBatchProcessor processor,
                                                     ValidaRegrasImportacaoBatchWriter writer,
                                                     ValidaRegrasImportacaoSimAMStepListener listener) {
    // Chunks here hold 100000 items, ten times the reader's fetch size of 10000. Each transaction
    // therefore spans about ten fetch round trips, and the writer gets up to 100000 error lists at
    // once.
    return stepBuilderFactory.get("estornoArrecadacaoCreditoValidacaoStep")
        .<EstornoArrecadacaoCreditoValidacao, List<ErrosImportacaoSIMAM>>chunk(100000)
        .reader(reader)
        .processor(processor)
        .writer(writer)
        .listener(listener)
        .build();
  }
}
