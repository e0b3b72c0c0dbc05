/*
 * Client-side interceptor for the console RestTemplate: before each call it attaches a bearer
 * token for a fixed tenant and, when running inside an inbound servlet request, forwards that
 * request's host in the x-tenant-host header. The token is asked of Keycloak's token manager on
 * every request, so no token is held in this class.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RequiredArgsConstructor
public class ConsoleRequestInterceptor implements ClientHttpRequestInterceptor {

    public static final String X_TENANT_HOST = "x-tenant-host";
    public static final String X_FORWARDED_HOST = "x-forwarded-host";

    private final KeycloakResolver keycloakResolver;

    @Override
    public ClientHttpResponse intercept(final HttpRequest request,
                                        final byte[] body,
                                        final ClientHttpRequestExecution execution) throws IOException {

        request.getHeaders().set("authorization", "Bearer " + keycloakResolver.getKeycloak(
                Tenant.of("OxyRalronex"))
                .tokenManager()
                .getAccessToken()
                .getToken());

        final RequestAttributes attributes = RequestContextHolder.getRequestAttributes();

        // Attributes are only present on threads bound to an incoming web request; from scheduled
        // or background threads this block is skipped and no host header is sent.
        if (attributes != null && ServletRequestAttributes.class.isAssignableFrom(attributes.getClass())) {
            final ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) attributes;
            // Falls back in order: inbound x-tenant-host, then x-forwarded-host, then the server
            // name; an empty header value still wins because only null is skipped.
            String hostname = ObjectUtils.firstNonNull(
                    servletRequestAttributes.getRequest().getHeader(X_TENANT_HOST),
                    servletRequestAttributes.getRequest().getHeader(X_FORWARDED_HOST),
                    servletRequestAttributes.getRequest().getServerName()
            );

            request.getHeaders().set(X_TENANT_HOST, hostname);
        }

        return execution.execute(request, body);
    }
}
