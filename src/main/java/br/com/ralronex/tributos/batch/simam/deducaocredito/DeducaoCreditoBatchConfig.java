/*
 * Defines the deduction credit batch job: one chunk step that reads deduction query rows, turns
 * each into a deduction detail entity, and writes them. The job will not launch unless its three
 * required parameters are present. Each launch gets a new run id, and the step is allowed to run
 * again even after it has completed.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;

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
public class DeducaoCreditoBatchConfig {

	@Qualifier("deducaoCreditoBatchJob")
	@Bean
	public Job deducaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, DeducaoCreditoJobListener listener, Step deducaoCreditoStep) {
		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		// The validator rejects a launch that lacks any of these keys. The reader and processor
		// both read these parameters and assume they are present.
		validator.setRequiredKeys(new String[] { "dataInicial", "dataFinal", "entidade" });

		// RunIdIncrementer adds a run.id parameter, so launching again with the same dates and
		// entidade creates a new job instance instead of being refused as a completed one.
		Job lancamentoCreditoJob = jobBuilderFactory.get(JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
				.validator(validator)
				.listener(listener)
				.incrementer(new RunIdIncrementer())
				.start(deducaoCreditoStep)
				.build();

		return lancamentoCreditoJob;
	}

	@Bean
	public Step deducaoCreditoStep(StepBuilderFactory stepBuilderFactory,
									DeducaoCreditoBatchReader deducaoCreditoBatchReader,
									DeducaoCreditoBatchProcessor deducaoCreditoBatchProcessor,
									DeducaoCreditoBatchWriter deducaoCreditoBatchWriter,
									MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

		// One listener instance is registered three times. Each cast selects the builder overload
		// for read, process or write failures.
		DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
		// Each chunk of 10_000 items is processed and written in one transaction, so the header
		// rows the processor persists commit together with the detail rows written for them.
		// allowStartIfComplete lets this step run again on a restart even if it has already
		// completed.
		return stepBuilderFactory.get("deducaoCreditoStep")
				.<DeducaoCreditoConsultaDTO, TipoDeducaoCredito>chunk(10_000)
				.reader(deducaoCreditoBatchReader)
				.processor(deducaoCreditoBatchProcessor)
				.writer(deducaoCreditoBatchWriter)
				.listener((ItemReadListener<Object>) defaultItemFailureListener)
				.listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
				.listener((ItemWriteListener<Object>) defaultItemFailureListener)
				.listener(movimentacaoMensalStepListener)
				.allowStartIfComplete(Boolean.TRUE)
				.build();

	}


}
