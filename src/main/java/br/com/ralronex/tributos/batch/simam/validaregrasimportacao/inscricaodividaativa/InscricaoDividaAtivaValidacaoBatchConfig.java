/*
 * Wires the Spring Batch job that validates active-debt enrolment records for one entity and date
 * range. The parameters are checked first. Then one chunk step streams rows through the
 * step-scoped reader, turns each into a list of import errors in the processor, and passes the
 * lists to the shared writer and step listener.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.inscricaodividaativa;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.InscricaoDividaAtivaValidacao;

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
public class InscricaoDividaAtivaValidacaoBatchConfig {

    @Bean
    @Qualifier("inscricaoDividaAtivaValidacaoBatchJob")
    public Job inscricaoDividaAtivaValidacaoBatchJob(JobBuilderFactory jobBuilderFactory, Step inscricaoDividaAtivaValidacaoStep) {
        // The first array lists required keys and the second, empty, lists optional ones; because
        // no optional keys are given, unexpected keys such as the incrementer's run.id are not
        // rejected.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[] { "entidade", "dataInicial", "dataFinal" }, new String[] { });
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_INSCRICAO_DIVIDA_ATIVA.getTipo())
            .validator(validator)
            .incrementer(new RunIdIncrementer())
            .start(inscricaoDividaAtivaValidacaoStep)
            .build();
    }

    @Bean
    public Step inscricaoDividaAtivaValidacaoStep(
        StepBuilderFactory stepBuilderFactory,
        InscricaoDividaAtivaValidacaoBatchReader reader,
        InscricaoDividaAtivaValidacaoBatchProcessor processor,
        ValidaRegrasImportacaoBatchWriter writer,
        ValidaRegrasImportacaoSimAMStepListener listener
    ) {
        return stepBuilderFactory.get("inscricaoDividaAtivaValidacaoStep")
            .<InscricaoDividaAtivaValidacao, List<ErrosImportacaoSIMAM>>chunk(10000)
            .reader(reader)
            .processor(processor)
            .writer(writer)
            .listener(listener)
            .build();
    }
}
