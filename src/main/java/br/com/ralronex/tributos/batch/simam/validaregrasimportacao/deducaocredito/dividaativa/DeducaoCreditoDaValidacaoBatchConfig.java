/*
 * Defines the Spring Batch job and its single chunk-oriented step for checking deduction-credit
 * records. A step-scoped JDBC cursor reader streams DeducaoCreditoDaValidacaoDTO rows, and the
 * processor turns each one into a list of ErrosImportacaoSIMAM. The shared writer and step
 * listener then handle those lists. The job registers under the name from
 * JobType.VALIDA_REGRAS_DEDUCAO_CREDITO_DA and needs entidade, dataInicial and dataFinal, which
 * the reader reads when the step starts.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.deducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoDaValidacaoDTO;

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
public class DeducaoCreditoDaValidacaoBatchConfig {

    @Qualifier("deducaoCreditoDaValidacaoBatchJob")
    @Bean
    public Job deducaoCreditoDaValidacaoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                 Step deducaoCreditoDaValidacaoStep) {

        // A launch without any of the three required keys fails validation before the step runs,
        // so the reader's lookups and casts never see a missing key.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] {"entidade", "dataInicial", "dataFinal" });

        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_DEDUCAO_CREDITO_DA.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(deducaoCreditoDaValidacaoStep)
                .build();
    }

    @Bean
    public Step deducaoCreditoDaValidacaoStep(StepBuilderFactory stepBuilderFactory,
                                              DeducaoCreditoDaValidacaoBatchReader reader,
                                              DeducaoCreditoDaValidacaoBatchProcessor processor,
                                              ValidaRegrasImportacaoBatchWriter writer,
                                              ValidaRegrasImportacaoSimAMStepListener listener) {
        // Items are committed in chunks of 10000, so each transaction hands the writer up to 10000
        // per-item error lists, matching the reader's fetch size of 10000.
        return stepBuilderFactory.get("deducaoCreditoDaValidacaoStep")
                .<DeducaoCreditoDaValidacaoDTO, List<ErrosImportacaoSIMAM>> chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
