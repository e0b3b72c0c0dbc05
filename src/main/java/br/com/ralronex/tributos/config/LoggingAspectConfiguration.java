/*
 * Enables proxying for AspectJ-annotated aspects and registers LoggingAspect, which receives the
 * Environment.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.aop.LoggingAspect;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.env.Environment;

@Configuration
@EnableAspectJAutoProxy
public class LoggingAspectConfiguration {

    @Bean
    public LoggingAspect loggingAspect(Environment env) {
        return new LoggingAspect(env);
    }
}
