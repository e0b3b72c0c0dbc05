/*
 * Puts together the monthly movement job from steps defined elsewhere and injected by bean name. A
 * decider reads the month of dataInicial. For January it runs the balance-setup flow first and
 * then the monthly flow; for any other month it runs only the monthly flow. The monthly flow ends
 * with the final value update and the rule validation steps. Job parameters are validated at
 * launch, and a RunIdIncrementer is attached to the job.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.tributos.domain.JobType;

import java.time.Month;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.job.builder.FlowBuilder;
import org.springframework.batch.core.job.builder.SimpleJobBuilder;
import org.springframework.batch.core.job.flow.Flow;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MovimentacaoMensalBatchConfig {

    /**
     * Each Qualifier must match the bean name of a Step bean. The order of the steps is set only
     * by the flows below, not by the order of these fields.
     */
    @Qualifier("lancamentoCreditoStep")
    @Autowired
    private Step lancamentoCreditoStep;
    @Qualifier("deducaoCreditoStep")
    @Autowired
    private Step deducaoCreditoStep;
    @Qualifier("atualizacaoCreditoStep")
    @Autowired
    private Step atualizacaoCreditoStep;
    @Qualifier("inscricaoDividaAtivaStep")
    @Autowired
    private Step inscricaoDividaAtivaStep;
    @Qualifier("deducaoCreditoDividaAtivaStep")
    @Autowired
    private Step deducaoCreditoDividaAtivaStep;
    @Qualifier("atualizacaoMonetariaCreditoDAStep")
    @Autowired
    private Step atualizacaoMonetariaCreditoDAStep;
    @Qualifier("arrecadacaoCreditoStep")
    @Autowired
    private Step arrecadacaoCreditoStep;
    @Qualifier("estornoLancamentoCreditoStep")
    @Autowired
    private Step estornoLancamentoCreditoStep;
    @Qualifier("estornoDeducaoCreditoStep")
    @Autowired
    private Step estornoDeducaoCreditoStep;
    @Qualifier("estornoAtualizacaoCreditoStep")
    @Autowired
    private Step estornoAtualizacaoCreditoStep;
    @Qualifier("estornoInscricaoDividaAtivaStep")
    @Autowired
    private Step estornoInscricaoDividaAtivaStep;
    @Qualifier("estornoDeducaoCreditoDividaAtivaStep")
    @Autowired
    private Step estornoDeducaoCreditoDividaAtivaStep;
    @Qualifier("estornoAtualizacaoMonetariaCreditoDAStep")
    @Autowired
    private Step estornoAtualizacaoMonetariaCreditoDAStep;
    @Qualifier("estornoArrecadacaoCreditoStep")
    @Autowired
    private Step estornoArrecadacaoCreditoStep;
    @Qualifier("atualizaValoresFinaisStep")
    @Autowired
    private Step atualizaValoresFinaisStep;
    @Qualifier("validacaoRegrasSimAmStep")
    @Autowired
    private Step validacaoRegrasSimAmStep;
    @Qualifier("lancamentoCreditoImplantacaoSaldoStep")
    @Autowired
    private Step lancamentoCreditoImplantacaoSaldoStep;
    @Qualifier("inscricaoDividaAtivaImplantacaoSaldoStep")
    @Autowired
    private Step inscricaoDividaAtivaImplantacaoSaldoStep;

    @Bean
    public Job movimentacaoMensalBatchJob(JobBuilderFactory jobBuilderFactory, MovimentacaoMensalJobListener listener) {
        // A launch missing entidade, dataInicial or dataFinal is rejected before any step runs.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // Runs only on the January path, before the monthly flow, so its results exist before the
        // monthly steps start.
        Flow flowImplantacaoSaldo = new FlowBuilder<Flow>("implantacaoSaldo")
                .start(lancamentoCreditoImplantacaoSaldoStep)
                .next(inscricaoDividaAtivaImplantacaoSaldoStep)
                .build();

        // Entry steps come first, then the reversal steps, then atualizaValoresFinaisStep and
        // validacaoRegrasSimAmStep, so the final values are computed after every movement step and
        // validated last.
        Flow flowMovimentacaoMensal = new FlowBuilder<Flow>("movimentacaoMensal")
                .start(lancamentoCreditoStep)
                .next(deducaoCreditoStep)
                .next(atualizacaoCreditoStep)
                .next(inscricaoDividaAtivaStep)
                .next(deducaoCreditoDividaAtivaStep)
                .next(atualizacaoMonetariaCreditoDAStep)
                .next(arrecadacaoCreditoStep)
                .next(estornoLancamentoCreditoStep)
                .next(estornoDeducaoCreditoStep)
                .next(estornoAtualizacaoCreditoStep)
                .next(estornoInscricaoDividaAtivaStep)
                .next(estornoDeducaoCreditoDividaAtivaStep)
                .next(estornoAtualizacaoMonetariaCreditoDAStep)
                .next(estornoArrecadacaoCreditoStep)
                .next(atualizaValoresFinaisStep)
                .next(validacaoRegrasSimAmStep)
                .build();

        // The month is taken in the JVM default time zone. A date stored near midnight can
        // therefore land in a different month than the one it shows in another zone. The two
        // status strings must match the on() patterns below exactly.
        JobExecutionDecider decider = (jobExecution, stepExecution) -> {
            Date date = jobExecution.getJobParameters().getDate("dataInicial");
            Month month = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonth();

            return Month.JANUARY.equals(month) ? new FlowExecutionStatus("IMPLANTACAO")
                    : new FlowExecutionStatus("MENSAL");
        };

        // SimpleJobBuilder wraps the configured JobBuilder so the decider can start the flow.
        // from(decider) adds the second branch to the same decider, and end() closes the flow
        // definition before build().
        return new SimpleJobBuilder(jobBuilderFactory.get(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer()))
                .start(decider)
                    .on("IMPLANTACAO")
                    .to(flowImplantacaoSaldo)
                    .next(flowMovimentacaoMensal)
                    .from(decider)
                    .on("MENSAL")
                    .to(flowMovimentacaoMensal)
                .end()
                .build();
    }
}
