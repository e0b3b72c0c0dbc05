package br.com.ralronex.client.painel.config;

import br.com.ralronex.client.painel.feign.NotificationWebSocketFallback;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Fallbacks of the painel clients: a websocket client that only logs; the socket.io client of PainelBaseConfiguration
 * is @Primary and takes precedence when it is configured.
 */
@Configuration
public class PainelFallbackConfiguration {

    @Bean
    public NotificationWebSocketFeign notificationWebSocketFallback() {
        return new NotificationWebSocketFallback();
    }
}
