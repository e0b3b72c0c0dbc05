/*
 * Builds the Spring Batch job for balance implantation. A single chunk step reads
 * ImplantacaoSaldoConsultaDTO rows with the step-scoped reader, turns each one into an
 * ImplantacaoSaldoItem in the processor, and saves the chunks with the writer. The job checks its
 * parameters at launch and runs ImplantacaoSaldoJobListener around the whole run. One
 * DefaultItemFailureListener instance is attached to the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;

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
public class ImplantacaoSaldoBatchConfig {

    @Qualifier("implantacaoSaldoBatchJob")
    @Bean
    public Job implantacaoSaldoBatchJob(JobBuilderFactory jobBuilderFactory,
                                        ImplantacaoSaldoJobListener listener,
                                        Step implantacaoSaldoStep) {
        // Launch is rejected with a JobParametersInvalidException when any of these four keys is
        // absent. The reader, processor and job listener all read these keys without defaults.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "exercicio", "dataFinal", "idControle"});

        return jobBuilderFactory.get(JobType.SIMAM_IMPLANTACAO_SALDO.getTipo())
                .validator(validator).listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(implantacaoSaldoStep)
                .build();
    }

    @Bean
    public Step implantacaoSaldoStep(StepBuilderFactory stepBuilderFactory,
                                     ImplantacaoSaldoBatchReader reader,
                                     ImplantacaoSaldoBatchProcessor processor,
                                     ImplantacaoSaldoBatchWriter writer) {
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("implantacaoSaldoStep")
                .<ImplantacaoSaldoConsultaDTO, ImplantacaoSaldoItem>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super ImplantacaoSaldoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super ImplantacaoSaldoConsultaDTO, ?>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super ImplantacaoSaldoItem>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
