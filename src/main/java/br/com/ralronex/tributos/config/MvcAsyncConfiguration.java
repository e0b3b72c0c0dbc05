package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Executor of the resources that answer a Callable (such as the e-Carta export): each runs under the tenant, the user
 * and the relayed request headers of the request that started it, as the Feign clients it calls read them.
 */
@Configuration
public class MvcAsyncConfiguration implements WebMvcConfigurer {

    @Override
    public void configureAsyncSupport(AsyncSupportConfigurer configurer) {
        SimpleAsyncTaskExecutor executor = new SimpleAsyncTaskExecutor("MvcAsync");
        executor.setTaskDecorator(new MultitenantTaskDecorator());
        configurer.setTaskExecutor(executor);
    }
}
