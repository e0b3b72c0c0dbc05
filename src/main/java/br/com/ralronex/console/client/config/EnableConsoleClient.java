package br.com.ralronex.console.client.config;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.console.client.FeatureToggleClient;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;

/**
 * Registers the console clients: the REST clients of {@link ConsoleClientConfiguration}
 * (ConsoleClient, UsuarioClient, ConsoleApiProperties) and the Feign {@link FeatureToggleClient}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@EnableRalronexFeignClients
@EnableFeignClients(
        clients = FeatureToggleClient.class,
        defaultConfiguration = ClientFeignConfiguration.class
)
@Import(ConsoleClientConfiguration.class)
public @interface EnableConsoleClient {
}
