/*
 * Declares the Spring Batch job and its single step for the single-installment bonus calculation.
 * The job checks five required parameters and runs the job listener around the step. The step
 * reads registrations, turns each into a calculation record and writes them in chunks of 500. One
 * failure listener instance watches the read, process and write phases.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.dto.bonificacao.CadastroBonificacaoDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BonificacaoCotaUnicaBatchConfig {

    @Bean
    public Job bonificacaoCotaUnicaBatchJob(JobBuilderFactory jobBuilderFactory, BonificacaoCotaUnicaJobListener listener, Step bonificacaoCotaUnicaStep) {

        // Launching fails before any step runs if one of these keys is absent from the job
        // parameters; filtroCadastros is optional and is not listed, so the reader must cope with
        // its absence.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{
                "entidade",
                "exercicio",
                "guiasRecolhimento",
                "tipoCadastro",
                "calculoId"
        });

        // The job name comes from the job type enum, so it must match the name used wherever this
        // job is looked up by type.
        return jobBuilderFactory.get(JobType.BONIFICACAO_COTA_UNICA.getTipo())
                .validator(validator)
                .listener(listener)
                .start(bonificacaoCotaUnicaStep)
                .build();
    }

    @Bean
    public Step bonificacaoCotaUnicaStep(
            StepBuilderFactory stepBuilderFactory,
            BonificacaoCotaUnicaBatchReader reader,
            BonificacaoCotaUnicaBatchProcessor processor,
            BonificacaoCotaUnicaCadastroWriter writer) {

        // One instance serves as read, process and write listener; each cast below selects which
        // listener overload registers it that time.
        final var defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("bonificacaoCotaUnicaStep")
                .<CadastroBonificacaoDTO, CalculoBonificacaoCadastro>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super CadastroBonificacaoDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super CalculoBonificacaoCadastro>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
