/*
 * Defines a Spring Batch job that works on one petition batch, named by the required idLote
 * parameter. Its single step reads petition ids, turns each into a grouped Documento in the
 * processor and passes chunks to the writer. The job listener runs before and after that step. One
 * failure-listener instance watches the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.JobType;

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
public class EnvioPeticaoProcuradoriaBatchConfig {

	@Qualifier("envioPeticaoProcuradoriaBatchJob")
	@Bean
	public Job envioPeticaoProcuradoriaBatchJob(JobBuilderFactory jobBuilderFactory,
			EnvioPeticaoProcuradoriaJobListener envioPeticaoProcuradoriaJobListener,
			Step envioPeticaoProcuradoriaBatchStep) {
		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		// The validator rejects any launch without idLote, so the reader, which needs it to build
		// its query, never starts without it.
		validator.setRequiredKeys(new String[] { "idLote" });
		Job envioPeticaoProcuradoria = jobBuilderFactory.get(JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo())
				.validator(validator).listener(envioPeticaoProcuradoriaJobListener).incrementer(new RunIdIncrementer())
				.start(envioPeticaoProcuradoriaBatchStep).build();
		return envioPeticaoProcuradoria;
	}

	@Bean
	public Step envioPeticaoProcuradoriaBatchStep(StepBuilderFactory stepBuilderFactory,
			EnvioPeticaoProcuradoriaBatchReader reader, EnvioPeticaoProcuradoriaBatchProcessor processor,
			EnvioPeticaoProcuradoriaBatchWriter writer) {

		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
		// Up to 500 ids are read and processed before each write call. The casts choose which
		// typed listener overload receives the one shared instance, so it is registered three
		// times.
		return stepBuilderFactory.get("envioPeticaoProcuradoriaBatchStep").<Long, Documento>chunk(500).reader(reader)
				.processor(processor).writer(writer).listener((ItemReadListener<? super Long>) defaultItemFailureListener)
				.listener((ItemProcessListener<? super Long, ? super Documento>) defaultItemFailureListener)
				.listener((ItemWriteListener<? super Documento>) defaultItemFailureListener).build();
	}

}
