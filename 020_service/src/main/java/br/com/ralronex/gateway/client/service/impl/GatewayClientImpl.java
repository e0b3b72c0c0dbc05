/*
 * Fetches tenant data from the gateway's REST API over a RestTemplate, either one tenant by
 * identifier or the active list for a module. Both lookups build their URL from the configured
 * base URL and send a GET through a shared helper. That helper attaches JSON Accept and
 * Content-Type headers and a Bearer token read from SecurityUtils at call time, so each request
 * carries whatever token the current context holds.
 */
package br.com.ralronex.gateway.client.service.impl;

import br.com.ralronex.gateway.client.config.GatewayProperties;
import br.com.ralronex.gateway.client.security.SecurityUtils;
import br.com.ralronex.gateway.client.service.GatewayClient;
import br.com.ralronex.gateway.dto.Modulo;
import br.com.ralronex.gateway.dto.Tenant;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GatewayClientImpl implements GatewayClient {

    private final GatewayProperties gatewayProperties;

    private final RestTemplate restTemplate;

    public GatewayClientImpl(GatewayProperties gatewayProperties, RestTemplate restTemplate) {
        this.gatewayProperties = gatewayProperties;
        this.restTemplate = restTemplate;
    }

    @Override
    public Optional<Tenant> findTenant(String identificador) {
        HttpEntity<Void> requestEntity = createRequestEntity();
        // A missing response body becomes an empty Optional, so callers get no null from this
        // method.
        ResponseEntity<Tenant> response = restTemplate.exchange(gatewayProperties.getUrl() + "/api/tenants/identifier/" + identificador, HttpMethod.GET, requestEntity, Tenant.class);
        return Optional.ofNullable(response.getBody());
    }

    @Override
    public List<Tenant> findAllAtivos(Modulo modulo) {
        HttpEntity<Object> requestEntity = createRequestEntity();
        ResponseEntity<List<Tenant>> response = restTemplate.exchange(String.format("%s/api/tenants/ativos/%d", gatewayProperties.getUrl(), modulo.getCodigo()), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<List<Tenant>>() {
        });
        return response.getBody();
    }

    /**
     * Generic so one header-only entity, with no body, fits both callers' declared types.
     */
    private <T> HttpEntity<T> createRequestEntity() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.AUTHORIZATION, String.format("Bearer %s", getToken()));
        return new HttpEntity<>(headers);
    }

    /**
     * Read on every request and never cached in this class.
     */
    private String getToken() {
        return SecurityUtils.getTokenString();
    }
}
