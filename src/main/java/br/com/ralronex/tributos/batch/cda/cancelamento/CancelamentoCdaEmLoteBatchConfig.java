/*
 * Wires the CDA batch cancellation job. A single chunk step reads the IDs of documents not yet
 * cancelled and hands them to the writer in groups of up to 50. The job listener wraps the step
 * with start and end notices. The reader and writer are step-scoped beans built from the job
 * parameters, so each step run gets fresh instances.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CancelamentoCdaEmLoteBatchConfig {

	@Qualifier("cancelamentoCdaEmLoteBatchJob")
	@Bean
	public Job cancelamentoCdaEmLoteBatchJob(JobBuilderFactory jobBuilderFactory, CancelamentoCdaEmLoteJobListener listener, Step cancelamentoCdaEmLoteStep) {
		// The job is named after the CDA cancellation JobType. The RunIdIncrementer gives each
		// incremented launch a new run id, and so a new job instance rather than a restart of an
		// old one.
		return jobBuilderFactory.get(JobType.CANCELAMENTO_CDA_EM_LOTE.getTipo())
			.listener(listener)
			.incrementer(new RunIdIncrementer())
			.start(cancelamentoCdaEmLoteStep)
			.build();
	}

	@Bean
	public Step cancelamentoCdaEmLoteStep(StepBuilderFactory stepBuilderFactory, CancelamentoCdaEmLoteBatchReader reader, CancelamentoCdaEmLoteBatchWriter writer) {
		// The casts below pick the read and write listener overloads, so this one instance gets
		// both kinds of failure callback. allowStartIfComplete makes the step run again on restart
		// even if it had already completed.
		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
		return stepBuilderFactory.get("cancelamentoCdaEmLoteStep")
			.<Long, Long>chunk(50)
			.reader(reader)
			.writer(writer)
			.listener((ItemReadListener<? super Long>) defaultItemFailureListener)
			.listener((ItemWriteListener<? super Long>) defaultItemFailureListener)
			.allowStartIfComplete(Boolean.TRUE)
			.build();
	}

}
