/*
 * Defines a Spring Batch job with one chunk-oriented step. The reader supplies
 * InscricaoCreditoDividaAtivaConsultaDTO items, the processor maps each to a
 * TipoLancamentoCredito, and the writer receives them in batches. Spring creates the step bean and
 * injects it into the job bean, and the job validates its launch parameters before its listener
 * runs. The step also reuses a step listener from the monthly movement package.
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

@Configuration
public class InscricaoDividaAtivaImplantacaoSaldoBatchConfig {

    /**
     * The qualifier lets callers pick this Job bean by name when several Job beans share the
     * context.
     */
    @Qualifier("inscricaoDividaAtivaImplantacaoSaldoBatch")
    @Bean
    public Job inscricaoDividaAtivaImplantacaoSaldoJob(
            JobBuilderFactory jobBuilderFactory,
            InscricaoDividaAtivaImplantacaoSaldoJobListener listener,
            Step inscricaoDividaAtivaImplantacaoSaldoStep) {
        // A launch missing any of these four keys is rejected before the job listener or reader
        // runs.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] { "idControle", "exercicio", "entidade", "implantacaoSaldo" });

        // The job name comes from the JobType enum, and RunIdIncrementer adds a new run.id when
        // next parameters are derived. This allows a fresh job instance even when the other keys
        // repeat.
        return jobBuilderFactory.get(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(inscricaoDividaAtivaImplantacaoSaldoStep)
                .build();
    }

    /**
     * Spring resolves each parameter as a bean, so the reader, processor, writer and step listener
     * must all be defined elsewhere in the context.
     */
    @Bean
    public Step inscricaoDividaAtivaImplantacaoSaldoStep(
            final StepBuilderFactory stepBuilderFactory,
            final InscricaoDividaAtivaImplantacaoSaldoBatchReader reader,
            final InscricaoDividaAtivaBatchProcessor processor,
            final InscricaoDividaAtivaBatchWriter writer,
            final MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One instance is registered three times. The casts choose the read and write listener
        // overloads.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // Each chunk reads and processes up to 10000 items, then passes them to the writer in one
        // transaction. allowStartIfComplete makes the step run again on restart even if it
        // completed before.
        return stepBuilderFactory.get("inscricaoDividaAtivaImplantacaoSaldoStep")
                .<InscricaoCreditoDividaAtivaConsultaDTO, TipoLancamentoCredito>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
                .listener((ItemWriteListener<TipoLancamentoCredito>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
