/*
 * Enables the protocolo client through @EnableProtocoloClient whenever the onpremise profile is
 * not active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.protocolo.client.EnableProtocoloClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableProtocoloClient
@Profile(Profiles.NOT_ON_PREMISE)
public class ProtocoloClientConfiguration {
}
