package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;

import java.util.concurrent.Executor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Executor of the parallel debt-statement queries of DebitoEmAbertoService (qualifier
 * debitoEmAbertoAsyncExecutor); each task runs under the tenant of the request that submitted it.
 */
@Configuration
public class DebitoEmAbertoAsyncConfiguration {

    @Bean
    public Executor debitoEmAbertoAsyncExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // DebitoEmAbertoService submits four queries per statement.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(16);
        executor.setQueueCapacity(200);
        executor.setThreadNamePrefix("debito-em-aberto-");
        executor.setTaskDecorator(new MultitenantTaskDecorator());
        return executor;
    }
}
