package br.com.ralronex.gateway.client.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Address of the gateway API (property ralronex.gateway.url); the clients append their paths to
 * it, e.g. {@code {url}/notificacoes/usuario/{id}}.
 */
@Data
@ConfigurationProperties(prefix = "ralronex.gateway")
public class GatewayProperties {

    private String url;
}
