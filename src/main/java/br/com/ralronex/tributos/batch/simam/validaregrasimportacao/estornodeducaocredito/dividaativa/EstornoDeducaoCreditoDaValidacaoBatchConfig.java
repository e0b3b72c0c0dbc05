/*
 * Sets up a one-step Spring Batch job. The step reads EstornoDeducaoCreditoDaValidacaoDTO rows
 * through the step-scoped reader. The processor turns each row into a list of
 * ErrosImportacaoSIMAM. The shared ValidaRegrasImportacaoBatchWriter then receives those lists,
 * with ValidaRegrasImportacaoSimAMStepListener attached to the step. The job parameters entidade,
 * dataInicial and dataFinal flow into the reader's SQL and, through the StepExecution, into the
 * processor's service.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoDaValidacaoDTO;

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
public class EstornoDeducaoCreditoDaValidacaoBatchConfig {

    @Qualifier("estornoDeducaoCreditoDaValidacaoBatchJob")
    @Bean
    public Job estornoDeducaoCreditoDaValidacaoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                        Step estornoDeducaoCreditoDaValidacaoStep) {
        // Launching without entidade, dataInicial or dataFinal throws
        // JobParametersInvalidException before the step starts. The reader depends on this,
        // because it casts and dereferences those values without null checks. No optional keys are
        // set, so the validator does not reject extra keys such as run.id.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // The job name comes from JobType, so launchers find the job through that enum value.
        // RunIdIncrementer lets a launcher that asks for the next parameters start a new instance
        // with the same entidade and dates.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_DEDUCAO_CREDITO_DA.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(estornoDeducaoCreditoDaValidacaoStep)
                .build();
    }

    @Bean
    public Step estornoDeducaoCreditoDaValidacaoStep(StepBuilderFactory stepBuilderFactory,
                                                     EstornoDeducaoCreditoDaValidacaoBatchReader reader,
                                                     EstornoDeducaoCreditoDaValidacaoBatchProcessor processor,
                                                     ValidaRegrasImportacaoBatchWriter writer,
                                                     ValidaRegrasImportacaoSimAMStepListener listener) {
        return stepBuilderFactory.get("estornoDeducaoCreditoDaValidacaoStep")
                .<EstornoDeducaoCreditoDaValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader).processor(processor).writer(writer).listener(listener)
                .build();
    }
}
