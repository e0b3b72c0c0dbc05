/*
 * Produces a Bearer authorization value for outbound calls. Under the cloud profile it forwards
 * the Keycloak token of the currently authenticated user. With no such user it asks the Keycloak
 * instance from KeycloakResolver for a new token. Under any other profile it logs into the Unico
 * service as the master user through the Feign client and uses the returned token.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.core.crypto.EloCrypto;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.unico.client.AuthenticationClientUnicoFeign;
import br.com.ralronex.unico.client.dto.LoginDTO;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

@AllArgsConstructor
public class AuthenticationClientUnico {

    private static final String USUARIO_MASTER = "master";

    private final AuthenticationClientUnicoFeign authenticationClientUnicoFeign;
    private final KeycloakResolver keycloakResolver;
    private final ConfigurableEnvironment environment;

    public String authenticateAndReturnToken() {
        String token = authenticate();
        // The prefix lets the result be used directly as an Authorization header value.
        return "Bearer ".concat(token);
    }

    private String authenticate() {
        if (environment.acceptsProfiles(Profiles.of("cloud"))) {
            SecurityContext securityContext = SecurityContextHolder.getContext();
            // Only a Keycloak authentication carries a raw token string to forward; anonymous or
            // other authentication types fall through to the token grant below.
            if (Objects.nonNull(securityContext) && Objects.nonNull(securityContext.getAuthentication())
                    && securityContext.getAuthentication() instanceof KeycloakAuthenticationToken) {
                KeycloakAuthenticationToken keycloakSecurityContext = (KeycloakAuthenticationToken) securityContext.getAuthentication();
                return keycloakSecurityContext.getAccount()
                        .getKeycloakSecurityContext().getTokenString();
            }

            // No user token is available here, so a fresh token is requested from the resolved
            // Keycloak instance's token manager.
            return keycloakResolver.getKeycloak().tokenManager().grantToken().getToken();
        }

        // Outside the cloud profile, the login password is the value from
        // EloCrypto.getNumeroDaSorte turned into text.
        LoginDTO loginDTO = LoginDTO.builder()
                .username(USUARIO_MASTER)
                .password(String.valueOf(EloCrypto.getNumeroDaSorte()))
                .rememberMe(true)
                .build();

        return authenticationClientUnicoFeign.authenticate(loginDTO).getToken();
    }

}
