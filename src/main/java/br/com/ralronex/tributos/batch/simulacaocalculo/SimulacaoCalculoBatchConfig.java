/*
 * Wires the simulation job: one chunk step reads cadastro ids, the processor turns each id into a
 * list of CalculoCadastro results, and the writer saves those lists. SimulacaoCalculoJobListener
 * prepares shared data in the job execution context before the step runs and updates the
 * calculation and its notifications after it.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.JobType;

import java.util.List;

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
public class SimulacaoCalculoBatchConfig {

    @Qualifier("simulacaoCalculoBatchJob")
    @Bean
    public Job simulacaoCalculoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            Step simulacaoCalculoStep,
            SimulacaoCalculoJobListener listener
    ) {
        // Only idCalculo and filtroCadastro are required. With no optional keys set, the validator
        // lets any other key through, such as the tipoDivida read by the reader.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator ();
        validator.setRequiredKeys (new String[]{
                "idCalculo",
                "filtroCadastro",
        });

        // The job name comes from JobType. RunIdIncrementer adds a fresh run.id when the job is
        // launched through the incrementer, so the same calculation can be simulated again as a
        // new job instance.
        Job simulacaoCalculo = jobBuilderFactory.get (JobType.SIMULACAO_CALCULO.getTipo ())
                .validator (validator)
                .listener (listener)
                .incrementer (new RunIdIncrementer ())
                .start (simulacaoCalculoStep)
                .build ();
        return simulacaoCalculo;
    }

    @Bean
    public Step simulacaoCalculoStep(
            StepBuilderFactory stepBuilderFactory,
            SimulacaoCalculoBatchProcessor processor,
            SimulacaoCalculoBatchReader reader,
            SimulacaoCalculoBatchWriter writer
    ) {
        // One instance acts as read, process and write listener. Each cast in the chain below
        // picks the listener overload that registers it for one of those roles.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener ();
        // The commit interval is 50 ids per transaction. For example, 120 ids give chunks of 50,
        // 50 and 20, and the writer receives up to 50 lists per call.
        return stepBuilderFactory.get ("simulacaoCalculoStep")
                .<Long, List<CalculoCadastro>>chunk (50)
                .reader (reader)
                .processor (processor)
                .writer (writer)
                .listener ((ItemReadListener<? super Long>) defaultItemFailureListener)
                .listener ((ItemProcessListener<? super Long, ? super List<CalculoCadastro>>) defaultItemFailureListener)
                .listener ((ItemWriteListener<? super List<CalculoCadastro>>) defaultItemFailureListener)
                .build ();
    }
}
