/*
 * Builds the single-tasklet step that runs the final value update, with the month step listener
 * attached so progress notifications go out before the step, after it and after each tasklet pass.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AtualizaValoresFinaisStepConfig {

    @Bean
    public Step atualizaValoresFinaisStep(StepBuilderFactory stepBuilderFactory,
                                          AtualizaValoresFinaisTasklet atualizaValoresFinaisTasklet,
                                          MovimentacaoMensalStepListener movimentacaoMensalStepListener) {
        return stepBuilderFactory.get("atualizaValoresFinaisStep")
                .tasklet(atualizaValoresFinaisTasklet)
                .listener(movimentacaoMensalStepListener)
                .build();
    }

}
