/*
 * Defines a Spring Batch job with a single chunk step for the credit-deduction reversal. The job
 * checks its launch parameters, adds the job listener, and uses a RunIdIncrementer so the same
 * dates and entidade can be launched again as a new job instance. The step reads consulta DTOs,
 * turns each into an EstornoTipoDeducaoCredito, and hands them to the writer, with item-failure
 * and monthly-movement listeners attached.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;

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
public class EstornoDeducaoCreditoBatchConfig {
    /**
     * The qualifier lets an injection point pick this Job by name when several Job beans exist.
     */
    @Qualifier("estornoDeducaoCreditoBatchJob")
    @Bean
    public Job estornoDeducaoCreditoBatchJob(final JobBuilderFactory jobBuilderFactory, final EstornoDeducaoCreditoJobListener listener, final Step estornoDeducaoCreditoStep) {
        // Only required keys are set, so extra parameters such as the incrementer's run.id are
        // still accepted.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch missing any of these three parameters is rejected before the job starts, so the
        // listener can rely on the date parameters being present.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade"});
        // The job name comes from JobType, so it matches the job type registered for this estorno.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer()).start(estornoDeducaoCreditoStep).build();
    }

    /**
     * This bean reaches the job method through its estornoDeducaoCreditoStep parameter.
     */
    @Bean
    public Step estornoDeducaoCreditoStep(final StepBuilderFactory stepBuilderFactory,
                                          final EstornoDeducaoCreditoBatchReader reader,
                                          final EstornoDeducaoCreditoBatchProcessor processor,
                                          final EstornoDeducaoCreditoBatchWriter writer,
                                          final MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // The same instance is registered three times below, and each cast selects the matching
        // listener overload so it gets read, process and write callbacks.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk commits up to 10000 items, so 25000 items give chunks of 10000, 10000 and
        // 5000. allowStartIfComplete lets the step run again even after it completed.
        return stepBuilderFactory.get("estornoDeducaoCreditoStep")
                .<EstornoDeducaoCreditoConsultaDTO, EstornoTipoDeducaoCredito>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<Object>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
