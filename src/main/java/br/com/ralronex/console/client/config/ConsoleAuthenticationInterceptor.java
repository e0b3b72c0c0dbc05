/*
 * Stamps every outgoing Feign request with a bearer token obtained from Keycloak for one fixed
 * tenant, replacing any authorization header already on the template.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class ConsoleAuthenticationInterceptor implements RequestInterceptor {

    public static final String AUTHORIZATION_HEADER = "authorization";

    private final KeycloakResolver keycloakResolver;


    @Override
    public void apply(RequestTemplate template) {
        final Tenant tenant = Tenant.of("OxyRalronex");
        final String token = keycloakResolver.getKeycloak(tenant).tokenManager().getAccessToken().getToken();
        // Feign's header call adds values rather than replacing them, so the old header is cleared
        // first to leave a single bearer token.
        template.removeHeader(AUTHORIZATION_HEADER);
        template.header(AUTHORIZATION_HEADER, "Bearer " + token);
        log.debug("Gerando token para o request com o tenant {}", tenant);
    }
}
