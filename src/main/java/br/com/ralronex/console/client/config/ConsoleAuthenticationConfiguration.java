/*
 * Exposes the Feign authentication interceptor as a Spring bean, handing it the shared
 * KeycloakResolver used to fetch access tokens.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import org.springframework.context.annotation.Bean;

public class ConsoleAuthenticationConfiguration {

    @Bean
    public ConsoleAuthenticationInterceptor consoleAuthenticationInterceptor(KeycloakResolver keycloakResolver) {
        return new ConsoleAuthenticationInterceptor(keycloakResolver);
    }
}
