/*
 * Wires the console client. It builds a RestTemplate whose requests pass through a
 * ConsoleRequestInterceptor created from the Keycloak admin client. It then builds
 * ConsoleClientImpl from the KeycloakDeployment's auth server URL and realm, using that
 * RestTemplate selected by the "ConsoleRestTemplate" qualifier.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.console.client.ConsoleClientImpl;

import java.util.Optional;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.admin.client.Keycloak;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ConsoleClientConfiguration {

	@Bean
	@Qualifier("ConsoleRestTemplate")
	public RestTemplate consoleRestTemplate(final RestTemplateBuilder restTemplateBuilder, final Keycloak keycloak) {
		// interceptors(...) replaces any interceptors already set on the builder, so this
		// interceptor is the only one on the template.
		return restTemplateBuilder.interceptors(new ClientHttpRequestInterceptor[]{new ConsoleRequestInterceptor(keycloak)}).build();
	}

	@Bean
	public ConsoleClient consoleClient(final Optional<KeycloakDeployment> deployment,
																		 @Qualifier("ConsoleRestTemplate") final RestTemplate restTemplate) {
		// KeycloakDeployment is injected as an Optional so that, when it is absent, startup fails
		// with this explicit message instead of a generic unsatisfied-dependency error.
		if (!deployment.isPresent()) {
			throw new BeanInitializationException("É obrigatório um bean do tipo KeycloakDeployment para utilizar o ConsoleClient.");
		}

		return new ConsoleClientImpl(deployment.get().getAuthServerBaseUrl(), deployment.get().getRealm(), restTemplate);
	}

}
