/*
 * Defines the Spring Batch job that runs the SIM-AM balance implantation against monthly movement.
 * It runs the credit launch step first and then the active debt inscription step, both injected by
 * qualifier. A listener sends notifications when the job starts and ends.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldomovimentacaomensal;

import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImplantacaoSaldoMovimentacaoMensalBatchConfig {

    @Qualifier("lancamentoCreditoImplantacaoSaldoStep")
    @Autowired
    private Step lancamentoCreditoImplantacaoSaldoStep;

    @Qualifier("inscricaoDividaAtivaImplantacaoSaldoStep")
    @Autowired
    private Step inscricaoDividaAtivaImplantacaoSaldoStep;

    @Bean
    public Job implantacaoSaldoMovimentacaoMensalBatchJob(JobBuilderFactory jobBuilderFactory, ImplantacaoSaldoMovimentacaoMensalJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Launch fails validation when entidade or exercicio is missing. The listener and the debt
        // step both read exercicio.
        validator.setRequiredKeys(new String[]{"entidade", "exercicio"});

        return jobBuilderFactory.get(JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(lancamentoCreditoImplantacaoSaldoStep)
                .next(inscricaoDividaAtivaImplantacaoSaldoStep)
                .build();
    }

}
