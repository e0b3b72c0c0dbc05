/*
 * Contract for looking up a Keycloak admin client and an adapter deployment, either for the
 * current tenant, for a given tenant, or by realm name.
 */
package br.com.ralronex.keycloakmultirealm.resolver;

import br.com.ralronex.multitenant.domain.Tenant;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.admin.client.Keycloak;

public interface KeycloakResolver {

    Keycloak getKeycloak();

    Keycloak getKeycloak(Tenant tenant);

    KeycloakDeployment getKeycloakDeployment();

    KeycloakDeployment getKeycloakDeployment(Tenant tenant);

    Keycloak getKeycloakById(String realm);

    KeycloakDeployment getKeycloakDeploymentById(String realm);
}
