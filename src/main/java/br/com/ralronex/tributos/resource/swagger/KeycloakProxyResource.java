/*
 * Forwards an OpenID Connect token request to the auth server that the resolver returns for the
 * current tenant, and relays the reply to the caller. The form body goes upstream unchanged. The
 * realm from the incoming path is reused in the upstream path, while the host and base path come
 * from the tenant's deployment.
 */
package br.com.ralronex.tributos.resource.swagger;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.net.URI;

@RestController
@RequestMapping("/auth")
public class KeycloakProxyResource {

    private final KeycloakResolver keycloakResolver;
    private final RestTemplate restTemplate;

    public KeycloakProxyResource(@Lazy KeycloakResolver keycloakResolver, RestTemplate restTemplate) {
        this.keycloakResolver = keycloakResolver;
        this.restTemplate = restTemplate;
    }

    @PostMapping("/realms/{realm}/protocol/openid-connect/token")
    public ResponseEntity<String> token(@PathVariable String realm, @RequestBody MultiValueMap<String, String> body) {
        // The base URL depends only on ConsoleClientTenantUtils.getTenant(). The realm path
        // variable plays no part in choosing the server.
        String authServerUrl = this.keycloakResolver.getKeycloakDeployment(ConsoleClientTenantUtils.getTenant()).getAuthServerBaseUrl();
        // Calling encode() before buildAndExpand encodes the realm value strictly, so a '/' in it
        // becomes %2F and cannot add path segments. The path is appended to any path already in
        // the base URL.
        URI targetUrl = UriComponentsBuilder.fromHttpUrl(authServerUrl)
                .path("/realms/{realm}/protocol/openid-connect/token")
                .encode()
                .buildAndExpand(realm)
                .toUri();
        HttpHeaders headers = new HttpHeaders();
        // The content type is set explicitly so the MultiValueMap is written as form fields.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return restTemplate.postForEntity(targetUrl, new HttpEntity<>(body, headers), String.class);
    }
}
