/*
 * Binds the websocket properties and imports WebSocketConfiguration, so the socket and
 * notification publisher beans exist whenever this configuration is loaded.
 */
package br.com.ralronex.client.painel.config;

import br.com.ralronex.client.painel.config.properties.WebSocketProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@EnableConfigurationProperties(WebSocketProperties.class)
@Import({
		WebSocketConfiguration.class
})
public class PainelBaseConfiguration {
}
