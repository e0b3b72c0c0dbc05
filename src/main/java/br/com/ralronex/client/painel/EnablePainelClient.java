package br.com.ralronex.client.painel;

import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.client.config.KeycloakAuthenticationConfiguration;
import br.com.ralronex.client.headers.relay.ConfigurationHeadersRelay;
import br.com.ralronex.client.painel.config.PainelBaseConfiguration;
import br.com.ralronex.client.painel.config.PainelFallbackConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;

/**
 * Annotating a configuration class registers every Feign client under the feign package with
 * ClientFeignConfiguration, and imports Keycloak authentication, header relay and fallback beans, and
 * the websocket notification client (PainelBaseConfiguration).
 * RUNTIME retention lets Spring read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@EnableFeignClients(basePackages = "br.com.ralronex.client.painel.feign", defaultConfiguration = ClientFeignConfiguration.class)
@Import({KeycloakAuthenticationConfiguration.class, ConfigurationHeadersRelay.class, PainelFallbackConfiguration.class,
        PainelBaseConfiguration.class})
public @interface EnablePainelClient {
}
