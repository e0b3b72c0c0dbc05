/*
 * Builds the batch job that turns the cadastros of one calculation into ComunicadoCadastro rows. A
 * single chunked step reads with the paged reader, maps each row in the processor and saves the
 * results through the writer. The job listener runs before and after the step. The job refuses to
 * start without an idCalculo parameter.
 */
package br.com.ralronex.tributos.batch.comunicado.simulacaocalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.ComunicadoSimulacaoCalculoDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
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
public class ComunicadoSimulacaoCalculoBatchConfig {

	@Qualifier("ComunicadoSimulacaoCalculoBatchJob")
	@Bean
	public Job comunicadoSimulacaoCalculoBatchJob(
		JobBuilderFactory jobBuilderFactory,
		ComunicadoSimulacaoCalculoJobListener listener,
		Step comunicadoSimulacaoCalculoStep
	) {
		// The validator checks only that idCalculo is present. The entidade, exercicioComunicado
		// and idComunicado keys, which the reader, processor and listener also read, are not
		// checked here.
		var validator = new DefaultJobParametersValidator();
		validator.setRequiredKeys(new String[]{"idCalculo"});
		// RunIdIncrementer adds a fresh run id to each launch, so the same parameters can start a
		// new job instance instead of matching a finished one.
		return jobBuilderFactory.get(JobType.COMUNICADO_SIMULACAO_CALCULO.getTipo())
			.validator(validator)
			.listener(listener)
			.incrementer(new RunIdIncrementer())
			.start(comunicadoSimulacaoCalculoStep)
			.build();
	}

	@Bean
	public Step comunicadoSimulacaoCalculoStep(
		StepBuilderFactory stepBuilderFactory,
		ComunicadoSimulacaoCalculoBatchReader reader,
		ComunicadoSimulacaoCalculoBatchProcessor processor,
		ComunicadoSimulacaoCalculoBatchWriter writer
	) {
		// One listener instance is registered three times, once through each cast, so the same
		// object receives the read, process and write failure callbacks.
		var defaultItemFailureListener = new DefaultItemFailureListener();
		// The chunk size of 500 matches the reader's page size, so each commit covers one page.
		// allowStartIfComplete lets the step run again even if it already completed.
		return stepBuilderFactory.get("comunicadoSimulacaoCalculoStep")
			.<ComunicadoSimulacaoCalculoDTO, ComunicadoCadastro>chunk(500)
			.reader(reader)
			.processor(processor)
			.writer(writer)
			.listener((ItemReadListener<ComunicadoSimulacaoCalculoDTO>) defaultItemFailureListener)
			.listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
			.listener((ItemWriteListener<ComunicadoCadastro>) defaultItemFailureListener)
			.allowStartIfComplete(Boolean.TRUE)
			.build();
	}
}
