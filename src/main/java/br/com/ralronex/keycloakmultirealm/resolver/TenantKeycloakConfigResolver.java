/*
 * Gives the Keycloak adapter a deployment for each request by delegating to a KeycloakResolver.
 * The tenant comes from the tenant context when one is set, and otherwise from
 * ConsoleClientTenantUtils.
 */
package br.com.ralronex.keycloakmultirealm.resolver;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.keycloak.adapters.KeycloakConfigResolver;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.spi.HttpFacade;

@RequiredArgsConstructor
@Slf4j
public class TenantKeycloakConfigResolver implements KeycloakConfigResolver {

    private final KeycloakResolver keycloakResolver;

    @Override
    public KeycloakDeployment resolve(HttpFacade.Request facade) {
        try {
            // Without a request, this uses the resolver's context-only lookup.
            if(Objects.isNull(facade)) return keycloakResolver.getKeycloakDeployment();

            if(TenantContextHolder.hasTenant()) {
                return keycloakResolver.getKeycloakDeployment(TenantContextHolder.getTenant());
            }
            // Reached only when the context holds no tenant; a null result would fail at getId on
            // the next line.
            Tenant tenant = ConsoleClientTenantUtils.getTenant();
            log.debug("Tenant resolved {}", tenant.getId());
            return keycloakResolver.getKeycloakDeployment(tenant);
        } catch (Throwable e){
            throw e;
        }
    }
}
