/*
 * Builds the Spring beans for the console HTTP clients: two RestTemplate-backed clients and the
 * properties object holding the console API base URL. Both clients share the same timeouts and
 * error handler type but differ in how the bearer token's tenant is chosen: the console client
 * uses a fixed tenant, the user client a tenant looked up on each call. Retry and scheduling
 * support are switched on for the whole application context.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.console.client.ConsoleClientImpl;
import br.com.ralronex.console.client.UsuarioClient;
import br.com.ralronex.console.client.properties.ConsoleApiProperties;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@Slf4j
@EnableRetry
@Configuration
@EnableScheduling
public class ConsoleClientConfiguration {

    public static final String CACHE_TENANT_MODULO = "console_client_cache_tenant_modulo";
    public static final String CACHE_TENANT_MODULO_USUARIO = "console_client_cache_tenant_modulo_usuario";


    @Bean
    public ConsoleClient consoleClient(final KeycloakResolver keycloakResolver,
                                final RestTemplateBuilder restTemplateBuilder,
                                final ObjectMapper mapper,
                                final ConsoleApiProperties consoleApiProperties) {

        // RestTemplateBuilder is immutable, so each chained call returns a new builder; the
        // interceptor set here therefore does not leak into the user client built from the same
        // injected builder.
        final RestTemplate restTemplate = restTemplateBuilder
                .setConnectTimeout(Duration.ofSeconds(10L))
                .setReadTimeout(Duration.ofSeconds(60L))
                .interceptors(new ConsoleRequestInterceptor(keycloakResolver))
                .errorHandler(new ConsoleResponseErrorHandler(keycloakResolver, mapper))
                .build();

        return new ConsoleClientImpl(keycloakResolver, restTemplate, consoleApiProperties);
    }

    @Bean
    public UsuarioClient usuarioClient(final KeycloakResolver keycloakResolver,
                                final RestTemplateBuilder restTemplateBuilder,
                                final ObjectMapper mapper) {

        // Same 10-second connect and 60-second read limits as the console client; only the
        // interceptor differs, so tokens come from the tenant given by ConsoleClientTenantUtils.
        final RestTemplate restTemplate = restTemplateBuilder
                .setConnectTimeout(Duration.ofSeconds(10L))
                .setReadTimeout(Duration.ofSeconds(60L))
                .interceptors(new MultiRealmRequestInterceptor(keycloakResolver))
                .errorHandler(new ConsoleResponseErrorHandler(keycloakResolver, mapper))
                .build();

        return new UsuarioClient(keycloakResolver, restTemplate);
    }

    @Bean
    public ConsoleApiProperties consoleApiProperties(final KeycloakResolver keycloakResolver,
                                                     @Value("${console-api.url:}") String consoleURL) {
        return new ConsoleApiProperties(keycloakResolver, consoleURL);
    }

}
