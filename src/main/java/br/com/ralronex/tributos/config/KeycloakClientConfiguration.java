/*
 * Turns on the client that @EnableConsoleClient brings in, in every profile.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.console.client.config.EnableConsoleClient;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConsoleClient
public class KeycloakClientConfiguration {
}
