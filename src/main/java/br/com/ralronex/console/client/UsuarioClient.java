/*
 * Queries user data from the realm of the tenant bound to the current request: a user by id, paged
 * and filtered user lists, a user's entities and a user's roles in an entity and module. Every
 * method first reads the tenant from TenantContextHolder and resolves its Keycloak deployment to
 * form the base URL. It then sends a JSON GET with a tenantId header and returns the deserialized
 * body. A call made with no tenant in the holder fails with IllegalStateException before any
 * request is sent. Each public method is @Retryable with two attempts in total.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.dto.UsuarioEntidadeDTO;
import br.com.ralronex.console.utils.Page;
import br.com.ralronex.console.utils.Slice;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.annotation.Retryable;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@AllArgsConstructor
public class UsuarioClient {

    private static final int MAX_ATTEMPTS = 2;

    private final KeycloakResolver keycloakResolver;
    /**
     * The getter is package-private, so only code in this package can reach the underlying
     * RestTemplate.
     */
    @Getter(
            value = AccessLevel.PACKAGE
    )
    private final RestTemplate restTemplate;

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public UsuarioDTO findUsuarioById(UUID idUsuario) {
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario/{id}")
                .buildAndExpand(idUsuario)
                .toUri();

        ResponseEntity<UsuarioDTO> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                UsuarioDTO.class);
        return response.getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Page<UsuarioDTO> findAllUsuarios(String search, Long page, Long size, Boolean showDisable) {
        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        // A non-null search is added only as the {search} placeholder and filled in during
        // buildAndExpand; when search is null the parameter is kept with a null value and the
        // map's null entry is never used.
        queryParams.add("search", search == null ? null : "{search}");
        queryParams.add("page", page.toString());
        queryParams.add("size", size.toString());
        queryParams.add("showDisable", showDisable.toString());

        // query values are encoded so that characters like '&', '=' or '{' in the search stay literal
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario")
                .queryParams(queryParams)
                .encode()
                .buildAndExpand(Collections.singletonMap("search", search))
                .toUri();

        ResponseEntity<Page<UsuarioDTO>> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                new ParameterizedTypeReference<>() {
                });

        return response.getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Slice<UsuarioDTO> findByGroupAndEntidadeAndRole(String search,
                                                           UUID entidadeId,
                                                           String role,
                                                           Modulo modulo,
                                                           Long page,
                                                           Long size) {
        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        // As in findAllUsuarios, only search goes through the {search} placeholder; role is added
        // as given, while entidadeId, modulo, page and size must be non-null because toString() is
        // called on each.
        queryParams.add("search", search == null ? null : "{search}");
        queryParams.add("entidadeId", entidadeId.toString());
        queryParams.add("role", role);
        // The module is sent through its string form, not through a separate code accessor.
        queryParams.add("modulo", modulo.toString());
        queryParams.add("page", page.toString());
        queryParams.add("size", size.toString());

        // query values are encoded so that characters like '&', '=' or '{' in the search stay literal
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario/usuarios-entidade-role")
                .queryParams(queryParams)
                .encode()
                .buildAndExpand(Collections.singletonMap("search", search))
                .toUri();

        ResponseEntity<Slice<UsuarioDTO>> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                new ParameterizedTypeReference<>() {
                });
        return response.getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<UsuarioEntidadeDTO> findAllEntidadesByUsuario(String idUsuario) {
        // The user id is inserted into the path as given, without template expansion or encoding.
        String url = String.format("%s/usuario/%s/entidades", getBaseUrlCurrentTenant(), idUsuario);

        ResponseEntity<List<UsuarioEntidadeDTO>> response = restTemplate.exchange(url, HttpMethod.GET,
                buildHeaders(), new ParameterizedTypeReference<>() {

                });
        return response.getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario, UUID idEntidade, Modulo modulo) {
        // The UUIDs and the Modulo are expanded through their string forms in the order id,
        // entidadeId, modulo.
        URI uri = UriComponentsBuilder
                .fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario/{id}/entidades/{entidadeId}/modulos/{modulo}/roles")
                .buildAndExpand(idUsuario, idEntidade, modulo)
                .toUri();

        ResponseEntity<RolesUsuarioDTO> response = restTemplate.exchange(
                uri,
                HttpMethod.GET,
                buildHeaders(),
                RolesUsuarioDTO.class);
        return response.getBody();
    }

    private String getBaseUrlCurrentTenant() {
        // An unset tenant raises IllegalStateException here; because each method builds its URI
        // before its headers, this check runs ahead of the tenantId header lookup.
        Tenant tenant = Optional
                .ofNullable(TenantContextHolder.getTenant())
                .orElseThrow(() -> new IllegalStateException("Tenant n\u00e3o foi definido."));
        KeycloakDeployment deployment = keycloakResolver.getKeycloakDeployment(tenant);
        // For a deployment with base B and realm R this gives B/realms/R, the prefix every path
        // above is added to.
        return String.format("%s/realms/%s", deployment.getAuthServerBaseUrl(), deployment.getRealm());
    }

    private <T> HttpEntity<T> buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The header value comes from ConsoleClientTenantUtils, a separate lookup from the
        // TenantContextHolder read that picked the realm in the URL.
        headers.set("tenantId", ConsoleClientTenantUtils.getTenant().getId());

        return new HttpEntity<>(headers);
    }
}
