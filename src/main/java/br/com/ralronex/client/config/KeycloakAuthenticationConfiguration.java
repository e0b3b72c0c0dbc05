/*
 * Adds a service token to outgoing Feign calls only when no user token is in play.
 */
package br.com.ralronex.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import feign.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Authenticates the Feign calls made outside a user request (jobs, consumers): when the call carries no
 * Authorization header and the current request has none to relay, it gets a service token of the current tenant's
 * Keycloak client.
 */
@Configuration
public class KeycloakAuthenticationConfiguration {

    @Bean
    public RequestInterceptor keycloakAuthenticationRequestInterceptor(ObjectProvider<KeycloakResolver> keycloakResolver) {
        return template -> {
            // The header name is checked case-insensitively. A call that already has
            // Authorization, or runs inside a request that carries one (relayed elsewhere), is
            // left as is. With no tenant there is no Keycloak to ask.
            if (template.headers().keySet().stream().anyMatch(HttpHeaders.AUTHORIZATION::equalsIgnoreCase)
                    || hasRequestAuthorization() || !TenantContextHolder.hasTenant()) {
                return;
            }
            // The resolver is optional. Without a resolver bean, the call goes out with no
            // Authorization header.
            KeycloakResolver resolver = keycloakResolver.getIfAvailable();
            if (resolver == null) {
                return;
            }
            // The token is asked of the current tenant's Keycloak client on each call that gets
            // this far.
            String token = resolver.getKeycloak(TenantContextHolder.getTenant()).tokenManager().getAccessTokenString();
            template.header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        };
    }

    /**
     * Outside a servlet request, such as in a job or on another thread, the request attributes are
     * not servlet ones and the result is false. A blank header counts as absent.
     */
    private static boolean hasRequestAuthorization() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            return StringUtils.isNotBlank(request.getHeader(HttpHeaders.AUTHORIZATION));
        }
        return false;
    }
}
