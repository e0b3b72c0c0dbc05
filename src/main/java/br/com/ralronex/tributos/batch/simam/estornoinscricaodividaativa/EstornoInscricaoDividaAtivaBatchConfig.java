/*
 * Spring configuration that defines one batch job and its only step as beans. The job checks its
 * parameters, attaches a job listener and runs the step, which reads EstornoDividaAtivaConsultaDTO
 * items, turns each into an EstornoDebitoInscricaoDividaAtiva and writes them in chunks. One
 * failure listener instance is registered for the read, process and write phases, next to a step
 * listener from the monthly movement package.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;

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

/**
 * Wires the job for estorno de inscrição em dívida ativa: parameter validation, the notification
 * listener and a single chunked step.
 */
@Configuration
public class EstornoInscricaoDividaAtivaBatchConfig {

    /**
     * The qualifier lets other beans pick this job by name rather than by type.
     */
    @Qualifier(value = "estornoInscricaoDividaAtivaBatchJob")
    @Bean
    public Job estornoInscricaoDividaAtivaBatchJob(
        JobBuilderFactory jobBuilderFactory,
        EstornoInscricaoDividaAtivaJobListener listener,
        Step estornoInscricaoDividaAtivaStep) {

        var validator = new DefaultJobParametersValidator();
        // The job is rejected before it starts when any of these keys is absent. The reader,
        // processor and listener all read them with no defaults.
        validator.setRequiredKeys(new String[] {"dataInicial", "dataFinal", "entidade"});

        // The job name comes from the JobType enum, so launching code and job history share one
        // identifier.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA.getTipo())
            .validator(validator)
            .listener(listener)
            .incrementer(new RunIdIncrementer())
            .start(estornoInscricaoDividaAtivaStep)
            .build();
    }

    /**
     * Spring injects this bean into the job method through the Step parameter.
     */
    @Bean
    public Step estornoInscricaoDividaAtivaStep(
        StepBuilderFactory stepBuilderFactory,
        EstornoInscricaoDividaAtivaBatchReader reader,
        EstornoInscricaoDividaAtivaBatchProcessor processor,
        EstornoInscricaoDividaAtivaBatchWriter writer,
        MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // One instance serves all three phases; each cast picks which listener overload of the
        // builder receives it.
        var defaultItemFailureListener = new DefaultItemFailureListener();


        // Each transaction holds up to 10,000 items, so a failing write rolls back the whole
        // chunk. allowStartIfComplete makes a restarted instance run this step again even after it
        // completed.
        return stepBuilderFactory
            .get("estornoInscricaoDividaAtivaStep")
            .<EstornoDividaAtivaConsultaDTO, EstornoDebitoInscricaoDividaAtiva>chunk(10_000)
            .reader(reader)
            .processor(processor)
            .writer(writer)
            .listener((ItemReadListener<Object>) defaultItemFailureListener)
            .listener((ItemProcessListener<Object, Object>) defaultItemFailureListener)
            .listener((ItemWriteListener<Object>) defaultItemFailureListener)
            .listener(movimentacaoMensalStepListener)
            .allowStartIfComplete(Boolean.TRUE)
            .build();
    }

}
