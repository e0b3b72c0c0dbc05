/*
 * Builds the lote CDA simulation job: a chunked simulation step turns DebitoGeracaoCdaDTO items
 * into LoteCdaItem records, then a decider either routes to the minimum-value filter step or ends
 * the job. The filter step reads the lote's item ids, and its writer renumbers the kept items and
 * fails the step when none remain. Both steps register a failure listener for read, process and
 * write events, and the job-level listener wraps the whole run.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SimulacaoLoteCdaBatchConfig {
    /**
     * Status name the decider must return, exactly, for the job to go on to the filter step; any
     * mismatch means that transition is never taken.
     */
    private static final String FILTER_VALOR_MINIMO_CERTIDAO = "filterValorMinimoCertidao";

    /**
     * The qualifier lets injection points pick this job among other Job beans; the job's name
     * comes from the JobType tipo.
     */
    @Bean
    @Qualifier("simulacaoLoteCdaBatchJob")
    public Job simulacaoLoteCdaBatchJob(JobBuilderFactory jobBuilders, Step simulacaoLoteCdaStep,
            Step filtroValorMinimoCdaStep, SimulacaoLoteCdaJobListener listener) {

        // Both keys must be present, or the launch is rejected before any step runs.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only presence is checked; the filter reader later casts idLote to Long, so a value of
        // another type fails there, not here.
        validator.setRequiredKeys(new String[] { "idLote", "geracaoLoteCdaDto" });

        // The simulation step always runs first. The decider then chooses the next step by the
        // status name it returns.
        return jobBuilders.get(JobType.SIMULACAO_LOTE_CDA.getTipo()).validator(validator).listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(simulacaoLoteCdaStep)
                .next(simulacaoLoteCdaDecider())
                .on(FILTER_VALOR_MINIMO_CERTIDAO).to(filtroValorMinimoCdaStep)
                .from(simulacaoLoteCdaDecider()).on(FlowExecutionStatus.COMPLETED.getName())
                .end()
                .build().build();
    }

    @Bean
    public JobExecutionDecider simulacaoLoteCdaDecider() {
        return new SimulacaoLoteCdaBatchDecider();
    }

    @Bean
    public Step simulacaoLoteCdaStep(StepBuilderFactory stepBuilders, SimulacaoLoteCdaBatchReader reader,
            SimulacaoLoteCdaBatchProcessor processor, SimulacaoLoteCdaBatchWriter writer) {

        // One instance is cast to each listener interface so the matching listener overload is
        // chosen and the same object receives read, process and write callbacks.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // allowStartIfComplete lets this step run again on restart even after it completed. Each
        // chunk of 1000 items commits together.
        return stepBuilders.get("simulacaoLoteCdaStep").<DebitoGeracaoCdaDTO, LoteCdaItem>chunk(1000).reader(reader)
                .processor(processor).writer(writer).listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener).listener((ItemWriteListener<Object>) defaultItemFailureListener).allowStartIfComplete(Boolean.TRUE).build();
    }

    /**
     * Reader and writer are step-scoped, so each execution of this step gets new instances built
     * from that run's job parameters.
     */
    @Bean
    public Step filtroValorMinimoCdaStep(StepBuilderFactory stepBuilders, FiltroValorMinimoCdaBatchReader reader,
                                  FiltroValorMinimoCdaBatchProcessor processor, FiltroValorMinimoCdaBatchWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Deletes made by the processor and saves made by the writer commit once per chunk of 1000
        // items.
        return stepBuilders.get("filtroValorMinimoCdaStep").<Long, LoteCdaItem>chunk(1000).reader(reader)
                .processor(processor).writer(writer).listener((ItemReadListener<Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener).listener((ItemWriteListener<Object>) defaultItemFailureListener).allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
