/*
 * Defines the batch job that grants the discount on automatic settlement details, and its single
 * chunk step. The job validates its launch parameters, adds a fresh run.id, runs the step, and
 * notifies its job listener. The step reads details page by page, passes each through the
 * processor, and saves them with the writer. One shared failure listener watches all three phases.
 */
package br.com.ralronex.tributos.batch.descontobaixaautomatica;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;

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
public class DescontoBaixaAutomaticaDetalheConfig {

    /**
     * With a non-empty optional list, DefaultJobParametersValidator rejects any key that is
     * neither required nor optional. So "run.id" must stay listed, or every launch that goes
     * through the RunIdIncrementer would fail validation. The job name comes from the JobType
     * constant, and the qualifier lets other beans ask for this job by name when several Job beans
     * exist.
     */
    @Bean
    @Qualifier("descontoBaixaAutomaticaDetalheJob")
    public Job DescontoBaixaAutomaticaDetalheJob(JobBuilderFactory jobBuilderFactory,
                                                 Step descontoBaixaAutomaticaDetalheStep,
                                                 DescontoBaixaAutomaticaDetalheJobListener listener) {

        // "lote", "exercicio", "entidade", "motivoDeducaoId" and "data" are required and
        // "observacao" is optional. A launch that lacks a required key fails validation before the
        // step runs.
        DefaultJobParametersValidator validator =
                new DefaultJobParametersValidator(
                        new String[]{
                                "lote",
                                "exercicio",
                                "entidade",
                                "motivoDeducaoId",
                                "data"
                        },
                        new String[]{
                                "observacao",
                                "run.id"
                        }
                );

        // RunIdIncrementer adds a new run.id, so running again with the same business parameters
        // starts a new job instance instead of reusing a completed one.
        return jobBuilderFactory.get(JobType.CONCEDER_DESCONTO_BAIXA_AUTOMATICA.getTipo())
                .validator(validator)
                .incrementer(new RunIdIncrementer())
                .start(descontoBaixaAutomaticaDetalheStep)
                .listener(listener)
                .build();
    }

    /**
     * Spring resolves the reader, processor and writer by type. The reader and writer are step
     * scoped, so the values injected here are proxies and the real instances are created once the
     * step runs and jobParameters exist.
     */
    @Bean
    public Step descontoBaixaAutomaticaDetalheStep(StepBuilderFactory stepBuilderFactory,
                                                   DescontoBaixaAutomaticaDetalheReader reader,
                                                   DescontoBaixaAutomaticaDetalheProcessor processor,
                                                   DescontoBaixaAutomaticaDetalheWriter writer) {

        // One instance serves as read, process and write listener. The casts pick the matching
        // listener(...) overload of the step builder for each role, so the same object receives
        // failure callbacks from every phase.
        DefaultItemFailureListener failureListener = new DefaultItemFailureListener();

        // The chunk size of 500 matches the reader page size. Each group of 500 items is read,
        // processed and written in one transaction.
        return stepBuilderFactory.get("descontoBaixaAutomaticaDetalheStep")
                .<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalhe>chunk(500)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super BaixaAutomaticaDetalhe>) failureListener)
                .listener((ItemProcessListener<? super BaixaAutomaticaDetalhe, ? super BaixaAutomaticaDetalhe>) failureListener)
                .listener((ItemWriteListener<? super BaixaAutomaticaDetalhe>) failureListener)
                .build();
    }
}
