/*
 * Builds and caches, per realm, a Keycloak adapter deployment parsed from one shared configuration
 * file and an admin client that authenticates with the client-credentials grant. Both maps are
 * filled lazily through computeIfAbsent, except for the default tenant, which the constructor
 * creates eagerly. The by-id lookups only read the maps. They succeed only for realms already
 * built by the constructor or by an earlier tenant lookup.
 */
package br.com.ralronex.keycloakmultirealm.resolver;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.springframework.util.Assert;

@Slf4j
public class TenantKeycloak implements KeycloakResolver {

    /**
     * Raw adapter configuration, parsed again for every deployment so each tenant gets a separate
     * object whose realm can be changed on its own.
     */
    private final byte[] keycloakConfigurationFile;

    /**
     * Keyed by realm, so tenants that share a realm string share one entry, the one built first.
     */
    private final ConcurrentHashMap<String, KeycloakDeployment> deployments = new ConcurrentHashMap<>();

    /**
     * Admin clients keyed by realm; an entry is only added after the deployment for that realm
     * exists.
     */
    private final ConcurrentHashMap<String, Keycloak> keycloakConfigs = new ConcurrentHashMap<>();

    public TenantKeycloak(byte[] keycloakConfigurationFile) {
        this.keycloakConfigurationFile = keycloakConfigurationFile;
        // the default tenant is registered up front so it can be looked up by id
        Tenant tenantRalronex = Tenant.of("OxyRalronex");
        // The deployment is built first because createKeycloak reads the client id, realm and
        // server URL from it.
        KeycloakDeployment deployment = createDeployment(tenantRalronex);
        deployments.put(tenantRalronex.getRealm(), deployment);
        keycloakConfigs.put(tenantRalronex.getRealm(), createKeycloak(deployment,tenantRalronex));
    }

    /** The current tenant's: the context's, else (single-tenant mode) the one of the current request's host. */
    @Override
    public Keycloak getKeycloak() {
        return getKeycloak(ConsoleClientTenantUtils.getTenant());
    }

    @Override
    public Keycloak getKeycloak(Tenant tenant) {
        Assert.notNull(tenant, "Tenant não pode ser nulo!");
        // Resolving the deployment first ensures the deployments map also holds this realm, so
        // getKeycloakDeploymentById will find it too.
        KeycloakDeployment deployment = getKeycloakDeployment(tenant);
        return keycloakConfigs.computeIfAbsent(tenant.getRealm(), realm -> createKeycloak(deployment, tenant));
    }

    @Override
    public KeycloakDeployment getKeycloakDeployment() {
        // Unlike getKeycloak(), this reads only the tenant context, with no fallback.
        return getKeycloakDeployment(TenantContextHolder.getTenant());
    }

    @Override
    public KeycloakDeployment getKeycloakDeployment(Tenant tenant) {
        Assert.notNull(tenant, "Tenant não pode ser nulo!");
        return deployments.computeIfAbsent(tenant.getRealm(), realm -> createDeployment(tenant));
    }

    @Override
    public Keycloak getKeycloakById(String tenantRealm) {
        Assert.notNull(tenantRealm, "tenantRealm não pode ser nulo!");
        // Never builds anything: a realm not seen before fails here with a NullPointerException
        // carrying this message.
        return Objects.requireNonNull(keycloakConfigs.get(tenantRealm), "Keycloak não inicializado para o tenant " + tenantRealm);
    }

    @Override
    public KeycloakDeployment getKeycloakDeploymentById(String tenantRealm) {
        Assert.notNull(tenantRealm, "TenantId não pode ser nulo!");
        return Objects.requireNonNull(deployments.get(tenantRealm), "KeycloakDeployment não inicializado para o tenant " + tenantRealm);
    }

    private KeycloakDeployment createDeployment(Tenant tenant) {
        log.debug("Creating Keycloak Deployment for tenant: {}", tenant);
        KeycloakDeployment deployment = KeycloakDeploymentBuilder.build(new ByteArrayInputStream(keycloakConfigurationFile));
        // Multi-realm tenants get their own realm; other tenants keep the realm written in the
        // configuration file.
        if (tenant.isMultiRealm()) {
            deployment.setRealm(tenant.getRealm());
        }
        return deployment;
    }

    private Keycloak createKeycloak(KeycloakDeployment deployment, Tenant tenant) {
        log.debug("Creating Keycloak instance for tenant: {}", tenant);
        // With the client-credentials grant the client authenticates as itself. The secret is the
        // tenant's own for multi-realm tenants, otherwise the "secret" entry of the file's
        // credentials.
        return KeycloakBuilder.builder()
                .clientId(deployment.getResourceName())
                .clientSecret(tenant.isMultiRealm() ?
                        tenant.getRealmSecret() :
                        deployment.getResourceCredentials().get("secret").toString())
                .realm(deployment.getRealm())
                .grantType("client_credentials")
                .serverUrl(deployment.getAuthServerBaseUrl())
                .build();
    }
}
