/*
 * Resolves the current caller's identity and raw token from two sources: a token string held by
 * HeaderContextHolder and the Spring Security context. getAccessToken is the central lookup, and
 * getUsername, getUserId and getNomeUsuario build on it. The header token wins when present;
 * otherwise the Keycloak token from the authentication is used. A token whose realm roles include
 * the service account role is handled apart: it yields no user id, and its username comes from the
 * "username" header. The authentication and role checks read only the Spring Security context.
 */
package br.com.ralronex.core.utils;

import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import lombok.experimental.UtilityClass;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.TokenVerifier;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.IDToken;
import org.keycloak.representations.JsonWebToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Lombok's UtilityClass makes every method static and blocks instantiation, so members without the
 * static keyword are still called as SecurityUtils.x().
 */
@UtilityClass
public class SecurityUtils {

    public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";

    /**
     * Realm role name whose presence in the token's realm access marks the caller as a service
     * account.
     */
    public static final String SERVICE_ACCOUNT_IDENTIFIER = "service_account";

    public String getCurrentUserLogin() {
        return getUsername();
    }

    /**
     * @return Retorna o username do usuário autenticado (encontrado nos claims do token de acesso quando presente; no caso da service account, obtido do header "username" quando houver headers)
     */
    @Nullable
    public String getUsername() {
        var accessToken = getAccessToken();

        if (isServiceAccount(accessToken)) {
            final Map<String, String> headers = HeaderContextHolder.getHeaders();
            // When a header map exists, its "username" entry is returned even if absent (null);
            // the token's preferred username is used only when the map itself is null.
            return headers != null ? headers.get("username") : accessToken.map(IDToken::getPreferredUsername).orElse(null);
        } else if (accessToken.isPresent())
            return accessToken.get().getPreferredUsername();

        // Reached only when no access token was found, so the plain authentication name is the
        // last resort.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (Objects.nonNull(auth))
            return auth.getName();

        return null;
    }

    public UUID getUserId() {
        var accessToken = getAccessToken();

        if (isServiceAccount(accessToken)) {
            return null;
        } else {
            // The subject must be in UUID form; otherwise UUID.fromString throws
            // IllegalArgumentException instead of returning null.
            return accessToken
                .map(JsonWebToken::getSubject)
                .map(UUID::fromString)
                .orElse(null);
        }
    }

    private boolean isServiceAccount(Optional<AccessToken> accessToken) {
        // Yields false when there is no token or the token has no realm access claim.
        return accessToken
            .map(AccessToken::getRealmAccess)
            .map(realmAccess -> realmAccess.isUserInRole(SERVICE_ACCOUNT_IDENTIFIER))
            .orElse(false);
    }

    public String getNomeUsuario() {
        return getAccessToken()
            .map(IDToken::getName)
            .orElse(null);
    }

    public Optional<AccessToken> getAccessToken() {
        // The header token takes precedence over the security context, even when a Keycloak
        // authentication is also present.
        if (Objects.nonNull(HeaderContextHolder.getXAuthorizationToken()))
            try {
                // The JWT is parsed into an AccessToken; any failure becomes an
                // IllegalStateException, so a malformed header token makes callers throw rather
                // than fall back to the context.
                final var tokenVerifier = TokenVerifier.create(HeaderContextHolder.getXAuthorizationToken(), AccessToken.class);
                return Optional.of(tokenVerifier.getToken());
            } catch (Exception ex) {
                throw new IllegalStateException("Erro ao obter o usuário do token de autorização", ex);
            }


        var auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof KeycloakAuthenticationToken token) {
            return Optional.of(token.getAccount().getKeycloakSecurityContext().getToken());
        }

        return Optional.empty();
    }
    
    /**
     * Same precedence as getAccessToken, but the fallback reads the token string from a
     * KeycloakPrincipal rather than from a KeycloakAuthenticationToken.
     */
    public Optional<String> getTokenString() {
    	String xAuthorization = HeaderContextHolder.getXAuthorizationToken();
    	return Optional.ofNullable(xAuthorization).or(() -> Optional.ofNullable(getToken()));
    }

    /**
     * Same as the second half of getAccessToken, ignoring any header token.
     */
    public Optional<AccessToken> getKeycloakContextToken() {
        var auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof KeycloakAuthenticationToken token) {
            return Optional.of(token.getAccount().getKeycloakSecurityContext().getToken());
        }

        return Optional.empty();
    }
    
    public boolean isAuthenticated() {
        SecurityContext securityContext = SecurityContextHolder.getContext();

        Authentication authentication = securityContext.getAuthentication();
        if (authentication == null) {
            return false;
        }

        // Any authentication without the ROLE_ANONYMOUS authority counts as authenticated,
        // including one with null or empty authorities.
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();

        if (authorities != null) {
            for (GrantedAuthority authority : authorities) {
                if (authority.getAuthority().equals(ROLE_ANONYMOUS)) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isCurrentUserInRole(String authority) {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();

        // Only UserDetails principals are checked, with an exact string match on the authority;
        // any other principal type yields false.
        if (authentication != null && authentication.getPrincipal() instanceof UserDetails springSecurityUser) {
            return springSecurityUser.getAuthorities().contains(new SimpleGrantedAuthority(authority));
        }

        return false;
    }

    @Nullable
    public String getToken() {
        Authentication authorization = SecurityContextHolder.getContext().getAuthentication();
        if(Objects.isNull(authorization))
            return null;

        if(authorization.getPrincipal() instanceof KeycloakPrincipal<?> keycloak)
            return keycloak.getKeycloakSecurityContext().getTokenString();
        return null;
    }
}
