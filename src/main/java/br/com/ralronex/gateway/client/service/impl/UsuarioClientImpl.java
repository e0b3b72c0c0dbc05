/*
 * Implements the UsuarioClient contract for counting a tenant's active users. The gateway settings
 * and RestTemplate it holds are both supplied through the constructor and kept in final fields.
 */
package br.com.ralronex.gateway.client.service.impl;

import br.com.ralronex.gateway.client.config.GatewayProperties;
import br.com.ralronex.gateway.client.service.UsuarioClient;

import org.springframework.web.client.RestTemplate;

public class UsuarioClientImpl implements UsuarioClient {

    private final GatewayProperties gatewayProperties;

    private final RestTemplate restTemplate;

    public UsuarioClientImpl(GatewayProperties gatewayProperties, RestTemplate restTemplate) {
        this.gatewayProperties = gatewayProperties;
        this.restTemplate = restTemplate;
    }

    @Override
    public Long getTotalUsuarioAtivos(String tenantId) {
        return null;
    }
}
