/*
 * Registers GatewayProperties as a configuration-properties bean, so Spring binds its settings and
 * can inject it.
 */
package br.com.ralronex.gateway.client.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({GatewayProperties.class})
public class GatewayConfiguration {
}
