/*
 * Static helpers that read the current thread's Spring Security authentication as a Keycloak token
 * and expose its raw bearer token string, each helper building on the previous one.
 */
package br.com.ralronex.gateway.client.security;

import org.keycloak.KeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

    private SecurityUtils() {
    }


    /**
     * A null authentication casts to null, so the next helper then throws NullPointerException;
     * any other token type throws ClassCastException here.
     */
    public static KeycloakAuthenticationToken getAuthentication() {
        return (KeycloakAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
    }

    public static KeycloakSecurityContext getSecurityContext() {
        return getAuthentication().getAccount().getKeycloakSecurityContext();
    }

    public static String getTokenString() {
        return getSecurityContext().getTokenString();
    }
}
