/*
 * Builds the rule validation step from its tasklet and the month step listener, and makes the
 * tasklet run with no transaction active.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;

@Configuration
public class ValidacaoRegrasSimAmStepConfig {

    @Bean
    public Step validacaoRegrasSimAmStep(StepBuilderFactory stepBuilderFactory,
                                         ValidacaoRegrasSimAmTasklet validacaoRegrasSimAmTasklet,
                                         MovimentacaoMensalStepListener movimentacaoMensalStepListener) {

        // PROPAGATION_NOT_SUPPORTED means no transaction is open while the tasklet executes. Any
        // database work it does is not rolled back by the step if the tasklet fails.
        DefaultTransactionAttribute noTransaction = new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

        return stepBuilderFactory.get("validacaoRegrasSimAmStep")
                .tasklet(validacaoRegrasSimAmTasklet)
                .transactionAttribute(noTransaction)
                .listener(movimentacaoMensalStepListener)
                .build();
    }

}
