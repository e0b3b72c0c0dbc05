/*
 * Wires the petition batch cancellation job. One chunk step reads the IDs of generated documents
 * not yet cancelled and passes them to the writer in groups of up to 50. The job listener reports
 * start, completion and failure. Reader and writer are step-scoped, so each reads the job
 * parameters of the run it belongs to.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento.peticao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CancelamentoPeticaoEmLoteBatchConfig {

	@Bean
	public Job cancelamentoPeticaoEmLoteBatchJob(JobBuilderFactory jobBuilderFactory, CancelamentoPeticaoEmLoteJobListener listener, Step cancelamentoPeticaoEmLoteStep) {
		// The job is named after the petition cancellation JobType. Each incremented launch gets a
		// new run id, and so a new job instance.
		return jobBuilderFactory.get(JobType.CANCELAMENTO_PETICAO_EM_LOTE.getTipo())
			.listener(listener)
			.incrementer(new RunIdIncrementer())
			.start(cancelamentoPeticaoEmLoteStep)
			.build();
	}

	@Bean
	public Step cancelamentoPeticaoEmLoteStep(StepBuilderFactory stepBuilderFactory, CancelamentoPeticaoEmLoteBatchReader reader, CancelamentoPeticaoEmLoteBatchWriter writer) {
		// The casts choose the read and write listener overloads, registering this one instance
		// for both. allowStartIfComplete lets the step run again on restart even after it
		// completed.
		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
		return stepBuilderFactory.get("cancelamentoPeticaoEmLoteStep")
			.<Long, Long>chunk(50)
			.reader(reader)
			.writer(writer)
			.listener((ItemReadListener<? super Long>) defaultItemFailureListener)
			.listener((ItemWriteListener<? super Long>) defaultItemFailureListener)
			.allowStartIfComplete(Boolean.TRUE)
			.build();
	}

}
