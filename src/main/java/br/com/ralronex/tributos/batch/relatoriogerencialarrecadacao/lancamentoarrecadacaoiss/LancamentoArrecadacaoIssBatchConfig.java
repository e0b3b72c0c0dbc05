/*
 * Wires the batch job named by JobType.LANCAMENTO_ARRECADACAO_ISS as one chunk step.
 * LancamentoArrecadacaoIssReader supplies ArrecadacaoAnualMesDividaDTO rows,
 * LancamentoArrecadacaoIssProcessor turns each into an ArrecadacaoAnualMesDivida, and
 * LancamentoArrecadacaoIssBatchWriter saves them a chunk at a time. Job parameters are validated
 * before the step runs, and LancamentoArrecadacaoIssJobListener runs at the job's start and end.
 * Reader, processor and writer are step-scoped, so each step execution builds them from that run's
 * job parameters.
 */
package br.com.ralronex.tributos.batch.relatoriogerencialarrecadacao.lancamentoarrecadacaoiss;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;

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
public class LancamentoArrecadacaoIssBatchConfig {

    @Qualifier(" lancamentoArrecadacaoIssBatchJob")
    @Bean
    public Job lancamentoArrecadacaoIssBatchJob(JobBuilderFactory jobBuilderFactory,
                                                   Step lancamentoArrecadacaoIssStep,
                                                   LancamentoArrecadacaoIssJobListener listener) {
        // Only exercicio and mes are required. No optional keys are set, so other keys such as
        // entidade are accepted but may be absent. A launch missing either required key fails
        // validation before the step starts.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"exercicio", "mes"});

        // Launchers that use the RunIdIncrementer add a new run.id, so the same exercicio and mes
        // can start again as a new job instance.
        return jobBuilderFactory.get(JobType.LANCAMENTO_ARRECADACAO_ISS.getTipo())
                .incrementer(new RunIdIncrementer())
                .start(lancamentoArrecadacaoIssStep)
                .validator(validator)
                .listener(listener)
                .build();
    }

    @Bean
    public Step lancamentoArrecadacaoIssStep(StepBuilderFactory stepBuilderFactory,
                                                LancamentoArrecadacaoIssReader reader,
                                                LancamentoArrecadacaoIssProcessor processor,
                                                LancamentoArrecadacaoIssBatchWriter writer) {
        // One listener object is registered three times. Each cast picks the builder's read,
        // process or write listener overload, so the same instance is called for failures in every
        // phase.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory
                .get("lancamentoArrecadacaoIssStep")
                .<ArrecadacaoAnualMesDividaDTO, ArrecadacaoAnualMesDivida>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super ArrecadacaoAnualMesDividaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener) defaultItemFailureListener)
                .listener((ItemWriteListener<? super ArrecadacaoAnualMesDivida>) defaultItemFailureListener)
                .build();
    }
}
