/*
 * Defines the batch job that validates LancamentoCreditoValidacaoDTO rows, made of a single chunk
 * step. The reader yields one DTO per row and the processor turns each DTO into a list of
 * ErrosImportacaoSIMAM. Those lists go to the shared ValidaRegrasImportacaoBatchWriter, and the
 * shared ValidaRegrasImportacaoSimAMStepListener is attached to the step. The job method takes the
 * step bean as a parameter, so Spring builds the step before the job.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.LancamentoCredito;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.LancamentoCreditoValidacaoDTO;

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
public class LancamentoCreditoValidacaoBatchConfig {

    @Qualifier("lancamentoCreditoValidacaoBatchJob")
    @Bean
    public Job lancamentoCreditoValidacaoBatchJob(JobBuilderFactory jobBuilderFactory, Step lancamentoCreditoValidacaoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch that lacks entidade, dataInicial or dataFinal is rejected before the step runs,
        // which matters because the reader dereferences all three values.
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});
        // RunIdIncrementer supplies a new run.id when the launcher applies the incrementer, so the
        // same entity and date range can run again as a new job instance.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_LANCAMENTO_CREDITO.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(lancamentoCreditoValidacaoStep)
                .build();
    }

    @Bean
    public Step lancamentoCreditoValidacaoStep(StepBuilderFactory stepBuilderFactory, LancamentoCreditoValidacaoBatchReader reader, LancamentoCreditoValidacaoBatchProcessor processor, ValidaRegrasImportacaoBatchWriter writer, ValidaRegrasImportacaoSimAMStepListener listener) {
        // Each transaction reads and processes up to 10000 DTOs, then hands their error lists to
        // the writer in one call, so the writer receives a list of lists.
        return stepBuilderFactory.get("lancamentoCreditoValidacaoStep")
                .<LancamentoCreditoValidacaoDTO, List<ErrosImportacaoSIMAM>> chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
