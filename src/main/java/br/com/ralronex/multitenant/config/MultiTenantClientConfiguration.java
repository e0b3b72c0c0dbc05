/*
 * Spring configuration that binds the multitenant properties and supplies the tenant client backed
 * by the console, unless the application defines its own.
 */
package br.com.ralronex.multitenant.config;

import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.client.TenantClientConsole;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configura o {@link TenantClient} que consulta os tenants no console.
 */
@Configuration
@EnableConfigurationProperties(MultiTenantProperties.class)
public class MultiTenantClientConfiguration {

	/**
	 * Skipped when any TenantClient bean already exists, so an application can replace the console
	 * lookup by declaring one.
	 */
	@Bean
	@ConditionalOnMissingBean(TenantClient.class)
	public TenantClient tenantClient(ConsoleClient consoleClient, MultiTenantProperties multiTenantProperties) {
		return new TenantClientConsole(consoleClient, multiTenantProperties);
	}
}
