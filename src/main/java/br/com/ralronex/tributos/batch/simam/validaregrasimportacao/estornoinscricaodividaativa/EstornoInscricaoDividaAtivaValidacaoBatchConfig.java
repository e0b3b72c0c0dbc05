/*
 * Defines a single-step job that validates records read as EstornoInscricaoDividaAtivaValidacao.
 * Its reader pulls rows for one entidade and date range. Its processor asks the service for a list
 * of ErrosImportacaoSIMAM per row. The shared writer and step listener complete the chunk cycle.
 * All three job parameters are required, and both the reader's SQL and the processor's service use
 * them.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoinscricaodividaativa;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoInscricaoDividaAtivaValidacao;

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
public class EstornoInscricaoDividaAtivaValidacaoBatchConfig {

    @Qualifier("estornoInscricaoDividaAtivaValidacaoJob")
    @Bean
    public Job estornoInscricaoDividaAtivaValidacaoJob(JobBuilderFactory jobBuilderFactory,
                                                       Step estornoInscricaoDividaAtivaValidacaoStep) {
        // The two-argument constructor sets the required keys and an empty optional list. A launch
        // without any of the three keys fails validation. Because the optional list is empty,
        // extra keys such as run.id are still allowed.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
                new String[]{"entidade", "dataInicial", "dataFinal"}, new String[]{});

        // The job name comes from JobType. RunIdIncrementer adds a run.id, so the same entidade
        // and dates can start a fresh instance when the launcher uses the incrementer.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ESTORNO_INSCRICAO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(estornoInscricaoDividaAtivaValidacaoStep)
                .build();
    }

    @Bean
    public Step estornoInscricaoDividaAtivaValidacaoStep(StepBuilderFactory stepBuilderFactory,
                                                         EstornoInscricaoDividaAtivaValidacaoBatchReader reader,
                                                         EstornoInscricaoDividaAtivaValidacaoBatchProcessor processor,
                                                         ValidaRegrasImportacaoBatchWriter writer,
                                                         ValidaRegrasImportacaoSimAMStepListener listener) {
        return stepBuilderFactory.get("estornoInscricaoDividaAtivaValidacaoStep")
                .<EstornoInscricaoDividaAtivaValidacao, List<ErrosImportacaoSIMAM>>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener(listener)
                .build();
    }
}
