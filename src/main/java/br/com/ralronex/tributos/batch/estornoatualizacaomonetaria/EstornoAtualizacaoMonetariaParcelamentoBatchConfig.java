/*
 * Wires a Spring Batch job that reverses a monetary update applied to installment debts. The job
 * checks its parameters, attaches the listener that sends start and end notifications, and runs
 * one chunk-oriented step. In that step the reader streams DebitosEstornoAtualizacaoDTO rows, the
 * processor lowers each installment debt, and the writer records reversal items and lowers the
 * parent debts. All three item stages report to one shared failure listener.
 */
package br.com.ralronex.tributos.batch.estornoatualizacaomonetaria;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitosEstornoAtualizacaoDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EstornoAtualizacaoMonetariaParcelamentoBatchConfig {

	@Qualifier("EstornoAtualizacaoMonetariaParcelamentoBatchJob")
	@Bean
	public Job estornoAtualizacaoMonetariaParcelamentoBatchJob(JobBuilderFactory jobBuilderFactory,
			EstornoAtualizacaoMonetariaParcelamentoBatchListener listener,
			Step estornoAtualizacaoMonetariaParcelamentoStep) {
		// A launch without idEstornoAtualizacaoMonetaria is rejected, and the listener, reader and
		// writer all read that key. Because optional keys are set, any key outside the required
		// and optional lists is rejected too.
		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		validator.setRequiredKeys(new String[] { "idEstornoAtualizacaoMonetaria" });
		validator.setOptionalKeys(new String[] { "timestamp", "idAtualizacaoMonetaria" });

		// The job name comes from the JobType value, so the job repository identifies instances by
		// that name plus the parameters.
		return jobBuilderFactory.get(JobType.ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO.getTipo()).validator(validator)
				.listener(listener).start(estornoAtualizacaoMonetariaParcelamentoStep).build();
	}

	@Bean
	public Step estornoAtualizacaoMonetariaParcelamentoStep(StepBuilderFactory stepBuilderFactory,
			EstornoAtualizacaoMonetariaParcelamentoBatchReader reader,
			EstornoAtualizacaoMonetariaParcelamentoBatchProcessor processor,
			EstornoAtualizacaoMonetariaParcelamentoBatchWriter writer) {

		// One instance is registered three times. The casts pick the typed read, process and write
		// listener overloads of the builder, so this object receives failure callbacks from every
		// stage.
		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

		// Each transaction covers up to 100 items, so the writer gets lists of at most 100. An
		// exception in any stage fails that chunk, and since no skip or retry is configured here,
		// it also fails the step.
		return stepBuilderFactory.get("estornoAtualizacaoMonetariaParcelamentoStep")
				.<DebitosEstornoAtualizacaoDTO, DebitosEstornoAtualizacaoDTO>chunk(100)
				.reader(reader).processor(processor).writer(writer)
				.listener((ItemReadListener) defaultItemFailureListener)
				.listener((ItemProcessListener) defaultItemFailureListener)
				.listener((ItemWriteListener) defaultItemFailureListener).build();
	}
}
