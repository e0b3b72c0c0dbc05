/*
 * Defines the Spring Batch job that validates AtualizacaoMonetariaDAEst records. It has one chunk
 * step wired the same way as the AtualizacaoMonetariaDA job, but with its own reader, processor
 * and job name. The writer and step listener beans are the same ones that job uses, so both jobs'
 * error lists leave through one writer. The job validates its parameters and then starts the
 * single step.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtivaEstorno;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAEstValidacaoDTO;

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
public class AtualizacaoMonetariaDAEstValidacaoBatchConfig {

	/**
	 * This qualifier identifies this Job bean for launchers. The Step argument is matched by name
	 * to the step bean method below, since another Step bean exists.
	 */
	@Qualifier("atualizacaoMonetariaDAEstValidacaoBatchJob")
	@Bean
	public Job atualizacaoMonetariaDAEstValidacaoBatchJob(JobBuilderFactory jobBuilderFactory,
			Step atualizacaoMonetariaDAEstValidacaoStep) {

		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		// Launching without any of these three keys fails before the step runs. Other keys,
		// including the run id, are accepted because no optional-key list is set.
		validator.setRequiredKeys(new String[]{"entidade",
				"dataInicial",
				"dataFinal"});

		// The job name comes from the JobType constant. RunIdIncrementer makes each launch a new
		// instance even when entidade and dates repeat.
		return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ATUALIZACAO_MONETARIA_DA_EST.getTipo())
				.validator(validator).incrementer(new RunIdIncrementer()).start(atualizacaoMonetariaDAEstValidacaoStep)
				.build();
	}

	@Bean
	public Step atualizacaoMonetariaDAEstValidacaoStep(StepBuilderFactory stepBuilderFactory,
			AtualizacaoMonetariaDAEstValidacaoBatchReader reader,
			AtualizacaoMonetariaDAEstValidacaoBatchProcessor processor, ValidaRegrasImportacaoBatchWriter writer,
			ValidaRegrasImportacaoSimAMStepListener listener) {

		// Each chunk reads up to 10000 DTOs and turns each into an error list. The chunk's lists
		// are then passed to the shared writer and committed together.
		return stepBuilderFactory.get("atualizacaoMonetariaDAEstValidacaoStep")
				.<AtualizacaoMonetariaDAEstValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000).reader(reader)
				.processor(processor).writer(writer).listener(listener).build();
	}

}
