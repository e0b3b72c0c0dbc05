package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.step.skip.AlwaysSkipItemSkipPolicy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * =====================================================================
 * CONFIGURAÇÃO DO JOB ATUALIZA ITENS PARCELAS CDA
 * =====================================================================
 *
 * Fluxo:
 *   1. Step preProcessStep: se terminar com o status DOCUMENTO_SEM_ITENS,
 *      o job é finalizado sem executar o próximo step.
 *   2. Step atualizaItensStep: lê cada DocumentoItemDividaAtiva dos
 *      documentos válidos em chunks de 100, ignorando itens com erro.
 */
@Configuration
public class AtualizaItensParcelasCdaBatchConfig {

    @Bean
    public Job atualizaItensParcelasCdaBatchJob(
            JobBuilderFactory jobBuilderFactory,
            AtualizaItensParcelasCdaBatchListener atualizaItensParcelasCdaBatchListener,
            Step atualizaItensParcelasCdaPreProcessStep,
            Step atualizaItensParcelasCdaStep) {

        // Missing idsDocumentos or origemAtualizacao fails validation. Because optional keys are
        // set, any key outside these five also fails validation.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"idsDocumentos", "origemAtualizacao"});
        validator.setOptionalKeys(new String[]{"timestamp", "idLote", "dataReferencia"});

        // An exit status of DOCUMENTO_SEM_ITENS ends the job as COMPLETED without running the item
        // step. An exit status of FAILED fails the job. The "*" transition routes every other exit
        // status of the pre-process step to the item step.
        return jobBuilderFactory.get(JobType.ATUALIZA_ITENS_PARCELAS_CDA.getTipo())
                .validator(validator)
                .listener(atualizaItensParcelasCdaBatchListener)
                .start(atualizaItensParcelasCdaPreProcessStep)
                .on("DOCUMENTO_SEM_ITENS").end()
                .from(atualizaItensParcelasCdaPreProcessStep)
                .on("FAILED").fail()
                .from(atualizaItensParcelasCdaPreProcessStep)
                .on("*").to(atualizaItensParcelasCdaStep)
                .end()
                .build();
    }

    @Bean
    public Step atualizaItensParcelasCdaPreProcessStep(
            StepBuilderFactory stepBuilderFactory,
            AtualizaItensParcelasCdaPreProcessTasklet atualizaItensParcelasCdaPreProcessTasklet) {
        return stepBuilderFactory.get("atualizaItensParcelasCdaPreProcessStep")
                .tasklet(atualizaItensParcelasCdaPreProcessTasklet)
                .build();
    }

    @Bean
    public Step atualizaItensParcelasCdaStep(
            StepBuilderFactory stepBuilderFactory,
            AtualizaItensParcelasCdaBatchReader atualizaItensParcelasCdaBatchReader,
            AtualizaItensParcelasCdaBatchWriter atualizaItensParcelasCdaBatchWriter,
            AtualizaItensParcelasCdaStepListener atualizaItensParcelasCdaStepListener,
            AtualizaItensParcelasCdaSkipListener atualizaItensParcelasCdaSkipListener) {
        // Commits every 100 items, so 250 items give commits of 100, 100 and 50.
        // AlwaysSkipItemSkipPolicy skips every read or write exception with no limit, and the skip
        // listener receives each one.
        return stepBuilderFactory.get("atualizaItensParcelasCdaStep")
                .<DocumentoItemDividaAtiva, DocumentoItemDividaAtiva>chunk(100)
                .reader(atualizaItensParcelasCdaBatchReader)
                .writer(atualizaItensParcelasCdaBatchWriter)
                .faultTolerant()
                .skipPolicy(new AlwaysSkipItemSkipPolicy())
                .listener(atualizaItensParcelasCdaStepListener)
                .listener(atualizaItensParcelasCdaSkipListener)
                .build();
    }
}
