/*
 * Implements the console lookups as blocking JSON GET calls through one RestTemplate, each
 * returning the deserialized response body. Each method first builds its URL from one of two
 * bases. One is the Keycloak realm URL of the fixed OxyRalronex tenant, resolved through
 * KeycloakResolver. The other is the console API URL from ConsoleApiProperties with /api/
 * appended. Every method except findClienteByTenant is @Retryable with two attempts, and the roles
 * lookup does not retry on GestaoBloqueioException.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.client.exception.GestaoBloqueioException;
import br.com.ralronex.console.client.properties.ConsoleApiProperties;
import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.annotation.Retryable;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Builds URLs from either the Keycloak realm of the "OxyRalronex" tenant or the configured console
 * URL, then sends JSON GET requests with no authentication headers of its own.
 */
@Slf4j
@AllArgsConstructor
public class ConsoleClientImpl implements ConsoleClient {

    private static final int MAX_ATTEMPTS = 2;

    private final KeycloakResolver keycloakResolver;

    @Getter
    private final RestTemplate restTemplate;

    private final ConsoleApiProperties consoleApiProperties;

    @Override
    public ClienteDTO findClienteByTenant(String tenant) {
        // The tenant is pasted into the URL as is, with no template expansion or encoding; this
        // method has no @Retryable, so a failure is not retried.
        String url = String.format("%s/cliente/por-tenant/%s", getBaseUrlOxyRalronex(), tenant);

        ResponseEntity<ClienteDTO> response = restTemplate.exchange(url, HttpMethod.GET, buildHeaders(),
                ClienteDTO.class);
        return response.getBody();
    }

    /**
     * A null clienteId fails on toString() while the URI is built, before any request is sent.
     */
    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<ModuloConfigDTO> findModulosByCliente(UUID clienteId) {
        // The path is relative to the OxyRalronex realm URL, not to the console API URL.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlOxyRalronex())
                .path("/cliente/{id}/modulo-config")
                .buildAndExpand(clienteId.toString())
                .toUri();
        // The empty anonymous ParameterizedTypeReference keeps the generic List<ModuloConfigDTO>
        // type at runtime, so the JSON array is read as DTOs rather than maps.
        ResponseEntity<List<ModuloConfigDTO>> response = restTemplate.exchange(uri,
                HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<>() {
                });
        return response.getBody();
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Optional<Tenant> getTenantConfig(String tenant, Modulo modulo) {
        // Uses the module's code, not the Modulo object itself, as the {modulo} segment; for
        // tenant T and code C the path ends in /clientes/por-tenant/T/modulo-config/C.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/por-tenant/{tenant}/modulo-config/{modulo}")
                .buildAndExpand(tenant, modulo.getCodigo())
                .toUri();

        ResponseEntity<Tenant> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                Tenant.class);

        // An empty body becomes Optional.empty() instead of null, unlike the methods that return
        // the body directly.
        return Optional.ofNullable(response.getBody());
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Optional<Tenant> getTenantConfigByUser(String tenant, Modulo modulo, String idUsuario) {
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/por-tenant/{tenant}/modulo-config/{modulo}/usuario/{idUsuario}")
                .buildAndExpand(tenant, modulo.getCodigo(), idUsuario)
                .toUri();

        ResponseEntity<Tenant> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                Tenant.class);

        return Optional.ofNullable(response.getBody());
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo) {
        // Reads from the OxyRalronex realm URL, not the console API, and takes only the module
        // code as a path variable.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlOxyRalronex())
                .path("/cliente/ativos/modulo-config/{modulo}")
                .buildAndExpand(modulo.getCodigo())
                .toUri();
        ResponseEntity<List<ModuloConfigDTO>> response = restTemplate.exchange(uri,
                HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<>() {
                });
        return response.getBody();
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public ModuloConfigDTO findModuloConfigByTenantAndModulo(String tenant, Modulo modulo) {
        // Although the placeholder is named {id}, buildAndExpand with positional arguments fills
        // it with the tenant, so tenant T and code C give /cliente/por-tenant/T/modulo-config/C.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlOxyRalronex())
                .path("/cliente/por-tenant/{id}/modulo-config/{modulo}")
                .buildAndExpand(tenant, modulo.getCodigo())
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class).getBody();
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public ModuloConfigDTO findModuloConfigByTenantModuloAndUser(String tenant, Modulo modulo, String idUsuario) {
        // Positional expansion again: tenant, module code and user id fill {id}, {modulo} and
        // {idUsuario} in that order.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlOxyRalronex())
                .path("/cliente/por-tenant/{id}/modulo-config/{modulo}/usuario/{idUsuario}")
                .buildAndExpand(tenant, modulo.getCodigo(), idUsuario)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class).getBody();
    }

    /**
     * GestaoBloqueioException is excluded from the retry, so it reaches the caller after the first
     * attempt, while any other failure is retried once.
     */
    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS, exclude = GestaoBloqueioException.class)
    public RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario,
                                                                     UUID idEntidade,
                                                                     Modulo modulo,
                                                                     String tenant) {
        // Here the Modulo object itself is expanded through its string form rather than
        // getCodigo(); the UUIDs are expanded the same way, in the order id, tenant, entidadeId,
        // modulo.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlConsole())
                .path("/users/{id}/por-tenant/{tenant}/entidades/{entidadeId}/modulos/{modulo}/roles")
                .buildAndExpand(idUsuario, tenant, idEntidade, modulo)
                .toUri();

        ResponseEntity<RolesUsuarioDTO> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                RolesUsuarioDTO.class);
        return response.getBody();
    }

    @Override
    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Tenant findTenantConfig(String tenant) {
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/{tenant}/config")
                .buildAndExpand(tenant)
                .toUri();

        ResponseEntity<Tenant> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                Tenant.class);
        return response.getBody();
    }

    /**
     * The type parameter lets the same body-less entity serve every exchange call; it carries only
     * JSON Content-Type and Accept headers.
     */
    private <T> HttpEntity<T> buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        return new HttpEntity<>(headers);
    }

    private String getBaseUrlOxyRalronex() {
        // Always resolves through the fixed "OxyRalronex" tenant, whatever tenant the request is
        // for.
        return getBaseUrl(Tenant.of("OxyRalronex"));
    }

    private String getBaseUrl(Tenant tenant) {
        // Resolves the realm deployment for the given tenant; a base B and realm R give
        // B/realms/R, to which callers append their paths.
        KeycloakDeployment deployment = keycloakResolver.getKeycloakDeployment(tenant);
        return String.format("%s/realms/%s", deployment.getAuthServerBaseUrl(), deployment.getRealm());
    }

    private String getBaseUrlConsole() {
        // Appends /api/ to the configured console URL, so a configured U yields U/api/ and the
        // request paths land under it.
        return String.format(consoleApiProperties.getUrl() + "/api/");
    }
}
