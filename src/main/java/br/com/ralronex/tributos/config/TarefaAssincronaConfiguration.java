/*
 * Chooses how leftover processing task executions are cleared, based on multitenant.enabled. With
 * it false or absent, a context refresh listener calls the service, but only when
 * ralronex.batch.stop-running-jobs-on-start is true. With it true, a tenant data source hook bean
 * does the invalidation instead. The two nested configurations are mutually exclusive.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.service.TarefaAssincronaExecucaoService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;

@Configuration
public class TarefaAssincronaConfiguration {

    @Configuration
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
    public static class TarefaAssincronaOnPremiseConfiguration {

        @Bean
        @ConditionalOnProperty(value = "ralronex.batch.stop-running-jobs-on-start", havingValue = "true")
        public ApplicationListener<ContextRefreshedEvent> invalidarExecucoesProcessando(final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService) {
            // ContextRefreshedEvent fires on every refresh, including child contexts, so this
            // invalidation can run more than once.
            return event -> tarefaAssincronaExecucaoService.invalidarExecucoesProcessando();
        }

    }

    @Configuration
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "true")
    public static class TarefaAssincronaTenantConfiguration {

        @Bean
        public TarefaAssincronaAfterCreateDatasource tarefaAssincronaAfterCreateDatasource(@Lazy final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService) {
            return new TarefaAssincronaAfterCreateDatasource(tarefaAssincronaExecucaoService);
        }
    }

}
