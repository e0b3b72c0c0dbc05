/*
 * Defines a Spring Batch job that checks its launch parameters, attaches a job listener and runs
 * one chunked step. The step turns debt-inscription query rows into credit entries through a
 * reader, processor and writer. One failure-listener object is shared across reading, processing
 * and writing. A step listener from the monthly-movement package is also attached.
 * allowStartIfComplete lets the step run again in a later execution of the same job instance even
 * after it completed.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;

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

/**
 * Standalone debt-inscription job for a date range, with a single chunked step.
 */
@Configuration
public class InscricaoDividaAtivaBatchConfig {

    /**
     * The qualifier names this bean so injection points can pick it among the other Job beans.
     */
    @Qualifier("inscricaoDividaAtivaBatchJob")
    @Bean
    public Job inscricaoDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory,
                                            InscricaoDividaAtivaJobListener listener,
                                            Step inscricaoDividaAtivaStep) {

        // The validator runs at launch, so a run missing any of the three keys is rejected before
        // any step starts.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The processor also reads these dates from the job parameters, so the keys are needed to
        // start the step.
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade"});

        // RunIdIncrementer supplies a new run.id when the next parameters are derived. Repeated
        // launches with the same dates then start new job instances.
        return jobBuilderFactory.get(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(inscricaoDividaAtivaStep)
                .build();
    }

    @Bean
    public Step inscricaoDividaAtivaStep(StepBuilderFactory stepBuilderFactory,
                                         InscricaoDividaAtivaBatchReader reader,
                                         InscricaoDividaAtivaBatchProcessor processor,
                                         InscricaoDividaAtivaBatchWriter writer,
                                         MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One instance is registered three times. Each cast selects the listener overload for one
        // interface, so this same object receives read, process and write failures.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk of up to 10000 items is read, processed and written in one transaction.
        return stepBuilderFactory.get("inscricaoDividaAtivaStep")
                .<InscricaoCreditoDividaAtivaConsultaDTO, TipoLancamentoCredito>chunk(10000)
                .reader(reader).processor(processor).writer(writer)
                .listener((ItemReadListener<? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoLancamentoCredito>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
