/*
 * Calls the gateway's tenant REST endpoints through an injected RestTemplate, with the base URL
 * taken from GatewayProperties. Each request gets JSON headers plus a bearer token taken from the
 * calling thread's Keycloak security context, so calls must run on a thread with a Keycloak
 * authentication set. Responses are mapped straight to Tenant objects or a list of them.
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
    public Optional<Tenant> findTenant(String identifier) {
        HttpEntity<Void> requestEntity = createRequestEntity();
        // The identifier is concatenated into the path as given, so a value containing slashes or
        // spaces changes the requested URL.
        ResponseEntity<Tenant> response = restTemplate.exchange(gatewayProperties.getUrl() + "/api/tenants/identifier/" + identifier, HttpMethod.GET, requestEntity, Tenant.class);
        // An empty response body becomes Optional.empty() rather than null.
        return Optional.ofNullable(response.getBody());
    }

    @Override
    public List<Tenant> findAllAtivos(Modulo modulo) {
        HttpEntity<Object> requestEntity = createRequestEntity();
        // %d needs an integral module code; with code 3 the URL becomes the base URL followed by
        // /api/tenants/ativos/3. The anonymous ParameterizedTypeReference keeps the List<Tenant>
        // element type so the JSON array maps to Tenant objects.
        ResponseEntity<List<Tenant>> response = restTemplate.exchange(String.format("%s/api/tenants/ativos/%d", gatewayProperties.getUrl(),
                modulo.getCodigo()), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<List<Tenant>>() {
        });
        // The body is returned as-is, so an empty response gives null, not an empty list.
        return response.getBody();
    }

    /**
     * The type parameter lets the same header-only entity be used as HttpEntity<Void> or
     * HttpEntity<Object>; it never carries a body.
     */
    private <T> HttpEntity<T> createRequestEntity() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The token is read again on every request, so it matches the authentication of the thread
        // making that call.
        headers.add("Authorization", String.format("Bearer %s", getToken()));
        return new HttpEntity<>(headers);
    }

    private String getToken() {
        return SecurityUtils.getTokenString();
    }
}
