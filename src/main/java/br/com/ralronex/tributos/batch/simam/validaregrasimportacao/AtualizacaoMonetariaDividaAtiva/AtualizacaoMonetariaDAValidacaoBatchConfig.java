/*
 * Defines the Spring Batch job that validates AtualizacaoMonetariaDA records with one
 * chunk-oriented step. The step-scoped reader streams rows from a SQL query, and the processor
 * turns each row into a list of ErrosImportacaoSIMAM. The shared writer and step listener then
 * handle those lists. The job checks its launch parameters before it starts this single step.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtiva;

import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoBatchWriter;
import br.com.ralronex.tributos.batch.simam.validaregrasimportacao.ValidaRegrasImportacaoSimAMStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAValidacaoDTO;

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
public class AtualizacaoMonetariaDAValidacaoBatchConfig {

	/**
	 * The qualifier lets the code that launches this job pick it among other Job beans. The Step
	 * argument's name matches the step bean method below, which is how Spring chooses it over the
	 * other Step bean.
	 */
	@Qualifier("atualizacaoMonetariaDAValidacaoBatchJob")
	@Bean
	public Job atualizacaoMonetariaDAValidacaoBatchJob(JobBuilderFactory jobBuilderFactory,
			Step atualizacaoMonetariaDAValidacaoStep) {

		// A launch missing entidade, dataInicial or dataFinal is rejected with
		// JobParametersInvalidException. No optional keys are set, so extra keys such as the
		// incrementer's run id still pass.
		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		validator.setRequiredKeys(new String[]{"entidade",
				"dataInicial",
				"dataFinal"});

		// RunIdIncrementer adds a rising run id to each launch, so the same entidade and dates can
		// start a new job instance.
		return jobBuilderFactory.get(JobType.VALIDA_REGRAS_ATUALIZACAO_MONETARIA_DA.getTipo()).validator(validator)
				.incrementer(new RunIdIncrementer()).start(atualizacaoMonetariaDAValidacaoStep).build();
	}

	@Bean
	public Step atualizacaoMonetariaDAValidacaoStep(StepBuilderFactory stepBuilderFactory,
			AtualizacaoMonetariaDAValidacaoBatchReader reader, AtualizacaoMonetariaDAValidacaoBatchProcessor processor,
			ValidaRegrasImportacaoBatchWriter writer, ValidaRegrasImportacaoSimAMStepListener listener) {

		// Up to 10000 DTOs are read and each is processed into an error list. The writer then gets
		// that chunk's lists together before the commit. This size matches the reader's fetch
		// size.
		return stepBuilderFactory.get("atualizacaoMonetariaDAValidacaoStep").<AtualizacaoMonetariaDAValidacaoDTO, List<ErrosImportacaoSIMAM>>chunk(10000)
				.reader(reader).processor(processor).writer(writer).listener(listener).build();
	}

}
