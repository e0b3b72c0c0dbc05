/*
 * Imports the gateway client's own configuration and builds the NotificacaoClient from its
 * GatewayProperties and the RestTemplate bean named GatewayRestTemplate.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.gateway.client.config.GatewayConfiguration;
import br.com.ralronex.gateway.client.config.GatewayProperties;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.client.service.impl.NotificacaoClientImpl;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

@Configuration
@Import(GatewayConfiguration.class)
public class GatewayClientConfiguration {

    @Bean
    public NotificacaoClient notificacaoClient(GatewayProperties gatewayProperties,
                                               @Qualifier("GatewayRestTemplate") RestTemplate restTemplate) {
        return new NotificacaoClientImpl(gatewayProperties, restTemplate);
    }

}
