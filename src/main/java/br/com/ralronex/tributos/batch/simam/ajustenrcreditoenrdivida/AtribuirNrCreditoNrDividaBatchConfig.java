/*
 * Defines a Spring Batch job made of six chunk-oriented steps over BaseArquivoSimAmDTO items. Each
 * step has its own reader type and shares a common processor type and writer type. At start, a
 * decider reads the optional tipo parameter and routes either to the single step whose record type
 * matches, or, when tipo is absent, to a flow that runs all six steps in a fixed order. The job
 * validates its parameters, registers a job listener, and uses an incrementer that supplies the
 * next run.id when the launcher asks for the next parameters.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrCreditoAtualizacaoMonetariaReader;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrCreditoDeducaoCreditoReader;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrCreditoInscricaoDividaAtivaReader;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrCreditoNrDividaArrecadacaoCreditoReader;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaReader;
import br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers.AtribuirNrDividaDeducaoCreditoDividaAtivaReader;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.job.builder.FlowBuilder;
import org.springframework.batch.core.job.builder.SimpleJobBuilder;
import org.springframework.batch.core.job.flow.Flow;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AtribuirNrCreditoNrDividaBatchConfig {

    /**
     * Serves as both the name of the all-steps flow and the decider status that selects it; one
     * constant keeps the two equal.
     */
    private static final String ALL = "ALL";

    @Bean
    @Qualifier("ajusteNrCreditoNrDividaBatchJob")
    public Job ajusteNrCreditoNrDividaBatchJob(
            JobBuilderFactory jobBuilderFactory,
            AtribuirNrCreditoNrDividaJobListener listener,
            @Qualifier(value = "atribuirNrDividaAtualizacaoMonetariaDA") Step atribuirNrDividaAtualizacaoMonetariaDAStep,
            @Qualifier(value = "atribuirNrDividaDeducaoCreditoDA") Step atribuirNrDividaDeducaoCreditoDAStep,
            @Qualifier(value = "atribuirNrCreditoAtualizacaoMonetaria") Step atribuirNrCreditoAtualizacaoMonetariaStep,
            @Qualifier(value = "atribuirNrCreditoDeducaoCredito") Step atribuirNrCreditoDeducaoCreditoStep,
            @Qualifier(value = "atribuirNrCreditoInscricaoDividaAtiva") Step atribuirNrCreditoInscricaoDividaAtivaStep,
            @Qualifier(value = "atribuirNrCreditoNrDividaArrecadacao")  Step atribuirNrCreditoNrDividaArrecadacaoStep) {

        // dataInicial and dataFinal are required. tipo, dataReferencia and run.id are optional.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
                new String[]{"dataInicial", "dataFinal"},
                new String[] {"tipo", "dataReferencia", "run.id"});

        // The order is: the two DA steps, the credit monetary update, the credit deduction, the
        // inscription, and finally arrecadação. Each next() moves on only when the previous step
        // completes successfully; any other outcome ends the flow as a failure.
        Flow flowAll = new FlowBuilder<Flow>(ALL)
                .start(atribuirNrDividaAtualizacaoMonetariaDAStep)
                .next(atribuirNrDividaDeducaoCreditoDAStep)
                .next(atribuirNrCreditoAtualizacaoMonetariaStep)
                .next(atribuirNrCreditoDeducaoCreditoStep)
                .next(atribuirNrCreditoInscricaoDividaAtivaStep)
                .next(atribuirNrCreditoNrDividaArrecadacaoStep)
                .build();

        // Sem o parâmetro "tipo", todos os passos são executados em sequência
        JobExecutionDecider decider = (jobExecution, stepExecution) -> {
            // tipo is optional according to the validator. When it is absent, getLong returns
            // null, which selects ALL.
            Long tipoRegistroSimAmCode = jobExecution.getJobParameters().getLong("tipo");

            // A code becomes the name of the enum constant it maps to. For example, a tipo that
            // getByCodigo maps to DEDUCAO_CREDITO yields the status DEDUCAO_CREDITO, which is then
            // matched against the on(...) transitions below.
            String status = tipoRegistroSimAmCode != null ? TipoRegistroSimAm.getByCodigo(tipoRegistroSimAmCode).name() : ALL;

            return new FlowExecutionStatus(status);
        };

        // Each from(decider).on(name) pair sends one status to one target. With tipo set, only
        // that single step runs and the job ends after it. For instance,
        // ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA goes to the DA monetary update step, not to
        // the credit monetary update step.
        return new SimpleJobBuilder(jobBuilderFactory.get(JobType.ATRIBUIR_NRCREDITO_NRDIVIDA_ARQUIVOS_SIMAM.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer()))
                .start(decider)
                    .on(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO.name())
                    .to(atribuirNrCreditoAtualizacaoMonetariaStep)
                .from(decider)
                    .on(TipoRegistroSimAm.DEDUCAO_CREDITO.name())
                    .to(atribuirNrCreditoDeducaoCreditoStep)
                .from(decider)
                    .on(TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA.name())
                    .to(atribuirNrCreditoInscricaoDividaAtivaStep)
                .from(decider)
                    .on(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA.name())
                    .to(atribuirNrDividaAtualizacaoMonetariaDAStep)
                .from(decider)
                    .on(TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA.name())
                    .to(atribuirNrDividaDeducaoCreditoDAStep)
                .from(decider)
                    .on(TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO.name())
                    .to(atribuirNrCreditoNrDividaArrecadacaoStep)
                .from(decider)
                    .on(ALL)
                    .to(flowAll)
                .end()
                .build();
    }

    /**
     * Third in the ALL flow, and reached directly for ATUALIZACAO_MONETARIA_CREDITO. This step and
     * the next two commit after every item (chunk size 1), so a failing item rolls back only its
     * own chunk. The three later steps commit every 100 items.
     */
    @Bean
    @Qualifier(value = "atribuirNrCreditoAtualizacaoMonetaria")
    public Step atualizacaoMonetariaAtribuirNrCreditoStep(
            StepBuilderFactory stepBuilderFactory,
            AtribuirNrCreditoAtualizacaoMonetariaReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        // A new listener instance is created per step. The casts select the ItemRead, ItemProcess
        // and ItemWrite overloads of listener(...), so the same object is registered in all three
        // roles.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // The job repository records executions under this step name, not under the bean
        // qualifier.
        return stepBuilderFactory.get("atualizacaoMonetariaAtribuirNrCreditoStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(1)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Object>) defaultItemFailureListener)
                .build();
    }

    /**
     * Fourth in the ALL flow, and reached directly for DEDUCAO_CREDITO. Uses the same chunk size
     * and listener setup as the credit monetary update step.
     */
    @Bean
    @Qualifier(value = "atribuirNrCreditoDeducaoCredito")
    public Step deducaoCreditoAtribuirNrCreditoStep(
            StepBuilderFactory stepBuilderFactory,
            AtribuirNrCreditoDeducaoCreditoReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("deducaoCreditoAtribuirNrCreditoStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(1)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Object>) defaultItemFailureListener)
                .build();
    }

    /**
     * Fifth in the ALL flow, and reached directly for INSCRICAO_CREDITO_DIVIDA_ATIVA.
     */
    @Bean
    @Qualifier(value = "atribuirNrCreditoInscricaoDividaAtiva")
    public Step inscricaoDividaAtivaAtribuirNrCreditoStep(
            StepBuilderFactory stepBuilderFactory,
            AtribuirNrCreditoInscricaoDividaAtivaReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory.get("inscricaoDividaAtivaAtribuirNrCreditoStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(1)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super Object>) defaultItemFailureListener)
                .build();
    }

    /**
     * First step of the ALL flow. With chunk size 100, up to 100 items are read and processed
     * before the writer receives them in one call and the chunk commits; a failure rolls back all
     * items in that chunk.
     */
    @Bean
    @Qualifier(value = "atribuirNrDividaAtualizacaoMonetariaDA")
    public Step atribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaStep(
            StepBuilderFactory factory,
            AtribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        DefaultItemFailureListener listener = new DefaultItemFailureListener();

        return factory.get("atribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(100)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) listener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) listener)
                .listener((ItemWriteListener<? super Object>) listener)
                .build();
    }

    /**
     * Second in the ALL flow, after the DA monetary update step, and reached directly when tipo
     * maps to DEDUCAO_CREDITO_DIVIDA_ATIVA.
     */
    @Bean
    @Qualifier(value = "atribuirNrDividaDeducaoCreditoDA")
    public Step atribuirNrDividaDeducaoCreditoDividaAtivaStep(
            StepBuilderFactory factory,
            AtribuirNrDividaDeducaoCreditoDividaAtivaReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        DefaultItemFailureListener listener = new DefaultItemFailureListener();

        return factory.get("atribuirNrDividaDeducaoCreditoDividaAtivaStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(100)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) listener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) listener)
                .listener((ItemWriteListener<? super Object>) listener)
                .build();
    }

    /**
     * Last step of the ALL flow, and reached directly when tipo maps to ARRECADACAO_TIPO_CREDITO.
     */
    @Bean
    @Qualifier(value = "atribuirNrCreditoNrDividaArrecadacao")
    public Step arrecadacaoNrCreditoNrDividaStep(
            StepBuilderFactory factory,
            AtribuirNrCreditoNrDividaArrecadacaoCreditoReader reader,
            AtribuirNrCreditoNrDividaProcessor processor,
            AtribuirNrCreditoNrDividaWriter writer) {

        DefaultItemFailureListener listener = new DefaultItemFailureListener();

        // The recorded step name adds "Credito" to the qualifier and differs from the method name,
        // so executions must be looked up by this exact string.
        return factory.get("atribuirNrCreditoNrDividaArrecadacaoCreditoStep")
                .<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO>chunk(100)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super Object>) listener)
                .listener((ItemProcessListener<? super BaseArquivoSimAmDTO, ? super Object>) listener)
                .listener((ItemWriteListener<? super Object>) listener)
                .build();
    }
}
