/*
 * Adds credentials and tenant routing to outgoing RestTemplate calls. Before each request it gets
 * an access token from the Keycloak client supplied by the resolver and sets it as a Bearer
 * authorization header. When a tenant is bound to the current context, it also sends the tenant
 * identifier in X-FORWARDED-HOST.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

@Component
public class GatewayRestTemplateInterceptor implements ClientHttpRequestInterceptor {

    public static final String FORWARDED_HEADER = "X-FORWARDED-HOST";
    private final KeycloakResolver keycloakResolver;

    public GatewayRestTemplateInterceptor(KeycloakResolver keycloakResolver) {
        this.keycloakResolver = keycloakResolver;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // grantToken is called on every request, so each call first goes through a token grant.
        String token = keycloakResolver.getKeycloak().tokenManager().grantToken().getToken();
        request.getHeaders().set("authorization", "Bearer " + token);

        // Without a tenant, the header is left out and the request goes without tenant routing.
        if (TenantUtils.hasTenant()) {
            request.getHeaders().set(FORWARDED_HEADER, TenantUtils.getIdentificadorTenant());
        }

        return execution.execute(request, body);
    }
}
