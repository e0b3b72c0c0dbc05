/*
 * Defines the Spring Batch job that builds a direct debit remittance as a single chunk step. The
 * step-scoped reader queries the pending items, the processor turns each one into a remittance
 * detail (either issuing a payment slip or marking the detail for deletion), and the writer saves
 * or deletes those details. A job-level listener sends start and end notifications around the run.
 * The processor and listener both read the "idRemessa" job parameter, which is why the validator
 * requires it.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.remessa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessaDetalhe;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.debitoautomatico.DebitoAutomaticoRemessaItemDTO;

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
public class RemessaArquivoDebitoAutomaticoConfig {

    /**
     * The job name comes from the job type enum. The RunIdIncrementer adds a run id to the
     * parameters, so a launch that repeats the same idRemessa and filter still starts a new job
     * instance instead of matching a finished one.
     */
    @Qualifier("remessaArquivoDebitoAutomaticoBatchJob")
    @Bean
    public Job remessaArquivoDebitoAutomaticoBatchJob(final JobBuilderFactory jobBuilderFactory,
                                                      final Step remessaArquivoDebitoAutomaticoStep,
                                                      final RemessaArquivoDebitoAutomaticoJobListener listener) {
        // The job is rejected at launch when "idRemessa" is absent. Keys that are not listed here
        // are still accepted, because no optional keys are set.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idRemessa"});

        return jobBuilderFactory.get(JobType.REMESSA_ARQUIVO_DEBITO_AUTOMATICO.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(remessaArquivoDebitoAutomaticoStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    /**
     * Spring Batch reads and processes 50 items one at a time, then hands all 50 to the writer in
     * one transaction. With no skip or retry policy on this step, an exception in any item stops
     * the step.
     */
    @Bean
    public Step remessaArquivoDebitoAutomaticoStep(final StepBuilderFactory stepBuilderFactory,
                                                   final RemessaArquivoDebitoAutomaticoReader reader,
                                                   final RemessaArquivoDebitoAutomaticoProcessor processor,
                                                   final RemessaArquivoDebitoAutomaticoWriter writer) {

        // One listener instance serves all three phases. Each cast below selects the typed
        // listener overload, so the same object is registered as the read, process and write
        // listener.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("remessaArquivoDebitoAutomaticoStep")
                .<DebitoAutomaticoRemessaItemDTO, DebitoAutomaticoRemessaDetalhe>chunk(50)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super DebitoAutomaticoRemessaItemDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super DebitoAutomaticoRemessaItemDTO, ? super DebitoAutomaticoRemessaDetalhe>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super DebitoAutomaticoRemessaDetalhe>) defaultItemFailureListener)
                .build();
    }

}
