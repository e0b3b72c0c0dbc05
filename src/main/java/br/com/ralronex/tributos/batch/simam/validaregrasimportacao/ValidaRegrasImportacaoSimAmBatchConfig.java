/*
 * Defines the rules-validation job as a fixed chain of fourteen validation steps, each injected by
 * bean name. The job listener is attached, and entidade, dataInicial and dataFinal are required
 * parameters. Steps run in the order of the start and next calls, not the order of the fields.
 * With plain next transitions, a failing step ends the job as FAILED and the later steps don't
 * run.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao;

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
public class ValidaRegrasImportacaoSimAmBatchConfig {

    /**
     * Each field is matched to a step bean by its qualifier name; a missing bean stops the
     * application context from starting.
     */
    @Qualifier("lancamentoCreditoValidacaoStep")
    @Autowired
    private Step lancamentoCreditoValidacaoStep;
    @Qualifier("estornoLancamentoCreditoValidacaoStep")
    @Autowired
    private Step estornoLancamentoCreditoValidacaoStep;
    @Qualifier("atualizacaoMonetariaDAValidacaoStep")
    @Autowired
    private Step atualizacaoMonetariaDAValidacaoStep;
    @Qualifier("atualizacaoMonetariaDAEstValidacaoStep")
    @Autowired
    private Step atualizacaoMonetariaDAEstValidacaoStep;
    @Qualifier("deducaoCreditoValidacaoStep")
    @Autowired
    private Step deducaoCreditoValidacaoStep;
    @Qualifier("estornoDeducaoCreditoValidacaoStep")
    @Autowired
    private Step estornoDeducaoCreditoValidacaoStep;
    @Qualifier("deducaoCreditoDaValidacaoStep")
    @Autowired
    private Step deducaoCreditoDaValidacaoStep;
    @Qualifier("estornoDeducaoCreditoDaValidacaoStep")
    @Autowired
    private Step estornoDeducaoCreditoDaValidacaoStep;
    @Qualifier("atualizacaoMonetariaCreditoValidacaoStep")
    @Autowired
    private Step atualizacaoMonetariaCreditoValidacaoStep;
    @Qualifier("estornoAtualizacaoMonetariaCreditoValidacaoStep")
    @Autowired
    private Step estornoAtualizacaoMonetariaCreditoValidacaoStep;
    @Qualifier("inscricaoDividaAtivaValidacaoStep")
    @Autowired
    private Step inscricaoDividaAtivaValidacaoStep;
    @Qualifier("estornoInscricaoDividaAtivaValidacaoStep")
    @Autowired
    private Step estornoInscricaoDividaAtivaValidacaoStep;
    @Qualifier("arrecadacaoCreditoValidacaoStep")
    @Autowired
    private Step arrecadacaoCreditoValidacaoStep;
    @Qualifier("estornoArrecadacaoCreditoValidacaoStep")
    @Autowired
    private Step estornoArrecadacaoCreditoValidacaoStep;

    /**
     * The bean name validaRegrasImportacaoSimAmJob is the qualifier the tasklet uses to inject
     * this job.
     */
    @Bean
    public Job validaRegrasImportacaoSimAmJob(JobBuilderFactory jobBuilderFactory,
                                              ValidaRegrasImportacaoSimAMJobListener listener) {

        // A launch missing any required key is rejected with JobParametersInvalidException before
        // any step runs. Extra keys such as exercicio and dataReferencia are accepted because no
        // optional keys are set.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // The job name comes from JobType. RunIdIncrementer only adds run.id when the next
        // parameters are built through the incrementer, which SimpleJobLauncher.run in the tasklet
        // does not do. Reordering these calls changes the order in which the rules are checked.
        return jobBuilderFactory.get(JobType.VALIDA_REGRAS_IMPORTACAO_SIMAM.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(lancamentoCreditoValidacaoStep)
                .next(estornoLancamentoCreditoValidacaoStep)
                .next(deducaoCreditoValidacaoStep)
                .next(estornoDeducaoCreditoValidacaoStep)
                .next(deducaoCreditoDaValidacaoStep)
                .next(estornoDeducaoCreditoDaValidacaoStep)
                .next(atualizacaoMonetariaCreditoValidacaoStep)
                .next(estornoAtualizacaoMonetariaCreditoValidacaoStep)
                .next(inscricaoDividaAtivaValidacaoStep)
                .next(estornoInscricaoDividaAtivaValidacaoStep)
                .next(atualizacaoMonetariaDAValidacaoStep)
                .next(atualizacaoMonetariaDAEstValidacaoStep)
                .next(arrecadacaoCreditoValidacaoStep)
                .next(estornoArrecadacaoCreditoValidacaoStep)
                .build();

    }
}
