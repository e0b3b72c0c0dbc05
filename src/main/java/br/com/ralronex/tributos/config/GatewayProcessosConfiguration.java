package br.com.ralronex.tributos.config;

import br.com.ralronex.gatewayprocessos.client.EnableGatewayProcessosClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Skipped when the onpremise profile is active; it holds no beans of its own.
 */
@Configuration
@EnableGatewayProcessosClient
@Profile("!onpremise")
public class GatewayProcessosConfiguration {

}
