package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.batch.simam.movimentacaomensal.MovimentacaoMensalStepListener;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.domain.JobType;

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
 * Classe utilizada como spring bean para criação do job de geração de dados de Atualização de Crédito.
 */
@Configuration
public class AtualizacaoCreditoBatchConfig {

    /**
     * Método responsável por criar um JobBuilder e suas configurações.
     *
     * @param jobBuilderFactory factory utilizada para criar o job.
     * @param listener técnica para intercepção antes e pós operações do job.
     * @param atualizacaoCreditoStep step utilizado como passo para o job.
     * @return objeto Job, que corresponde ao job de geração de dados de atualização de crédito criado.
     */
    @Qualifier("atualizacaoCreditoBatchJob")
    @Bean
    public Job atualizacaoCreditoBatchJob(
            final JobBuilderFactory jobBuilderFactory,
            final AtualizacaoCreditoJobListener listener,
            final Step atualizacaoCreditoStep) {
        // Four keys are required. With an empty optional list, extra keys are still accepted,
        // which includes the run.id added by the incrementer.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[] {"entidade", "dataInicial", "dataFinal", "exercicio"}, new String[]{});
        // The RunIdIncrementer gives each launch a new run.id, so identical parameters still start
        // a new job instance.
        return jobBuilderFactory
                .get(JobType.SIMAM_ATUALIZACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(atualizacaoCreditoStep).build();
    }

    /**
     * Método que cria o step todo que será utilizado no job de geração de dados de atualização de crédito
     *
     * @param stepBuilderFactory factory utilizada para criação do step.
     * @param reader componente responsável pela leitura dos dados da operação.
     * @param processor componente responsável pelo processamento dos dados da operação.
     * @param writer componente responsável pela escrita dos dados da operação.
     * @param movimentacaoMensalStepListener listener do step de movimentação mensal.
     * @return objeto do tipo Step, que corresponde ao step de geração de dados de atualização de crédito criado.
     */
    @Bean
    public Step atualizacaoCreditoStep(
            final StepBuilderFactory stepBuilderFactory,
            final AtualizacaoCreditoBatchReader reader,
            final AtualizacaoCreditoBatchProcessor processor,
            final AtualizacaoCreditoBatchWriter writer,
            final MovimentacaoMensalStepListener movimentacaoMensalStepListener) {
        // One instance is registered as read, step and write listener. The casts choose the
        // builder overload for each listener interface.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("atualizacaoCreditoStep")
                .<AtualizacaoCreditoConsultaDTO, TipoAtualizacaoCredito>chunk(10000)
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
