/*
 * Wires the SIM-AM debt-reversal batch as one Spring Batch job with a single chunk step. The
 * reader streams query rows as EstornoDeducaoCreditoDividaAtivaConsultaDTO. The processor turns
 * each row into one EstornoTipoDeducaoDividaAtiva subtype, and the writer saves each chunk. The
 * job rejects a launch that lacks entidade, dataInicial or dataFinal before the step starts, and
 * the step-scoped reader and processor read those same parameters.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;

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
public class EstornoDeducaoCreditoDividaAtivaBatchConfig {

    @Qualifier("estornoDeducaoCreditoDividaAtivaBatchJob")
    @Bean
    public Job estornoDeducaoCreditoDividaAtivaBatchJob(
            JobBuilderFactory jobBuilderFactory,
            EstornoDeducaoCreditoDividaAtivaJobListener listener,
            Step estornoDeducaoCreditoDividaAtivaStep) {

        // Every launch must carry the three required keys. Because the optional list is empty, the
        // validator does not reject extra keys, so run.id from the incrementer and the exercicio
        // value the reader uses can also be passed.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
                new String[]{
                        "entidade",
                        "dataInicial",
                        "dataFinal"
                },
                new String[]{}
        );

        // RunIdIncrementer bumps run.id on each launch made through the incrementer, so the same
        // entidade and date range can start a new job instance instead of clashing with one that
        // already finished.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoDeducaoCreditoDividaAtivaStep)
                .build();
    }

    @Bean
    public Step estornoDeducaoCreditoDividaAtivaStep(
            StepBuilderFactory stepBuilderFactory,
            EstornoDeducaoCreditoDividaAtivaBatchReader reader,
            EstornoDeducaoCreditoDividaAtivaBatchProcessor processor,
            EstornoDeducaoCreditoDividaAtivaBatchWriter writer,
            MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One listener instance serves read, process and write failures. The casts below choose
        // the typed listener overload for each role, so it is registered once per event kind.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Up to 10000 items are read and processed before the writer receives them as one list in
        // one transaction, matching the reader's fetch size. allowStartIfComplete lets the step
        // run again even when an earlier execution of it completed.
        return stepBuilderFactory.get("estornoDeducaoCreditoDividaAtivaStep")
                .<EstornoDeducaoCreditoDividaAtivaConsultaDTO, EstornoTipoDeducaoDividaAtiva>chunk(10000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoDeducaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoDeducaoCreditoDividaAtivaConsultaDTO, ? super EstornoTipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoTipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .listener(movimentacaoMensalStepListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
