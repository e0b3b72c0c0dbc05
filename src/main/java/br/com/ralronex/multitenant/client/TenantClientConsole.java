/*
 * Supplies Tenant records fetched from the console backend, converting each module configuration
 * into a Tenant with its database URL, credentials, active and on-premise flags and optional pool
 * size. Single lookups go through a Guava loading cache keyed by tenant id, whose entries expire a
 * fixed time after loading, while the full listing queries the console directly. In on-premise
 * mode only the configured tenant may be read. Access checks ask the console whether the
 * authenticated user may use the tenant, except for public clients and service accounts.
 */
package br.com.ralronex.multitenant.client;

import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.multitenant.config.MultiTenantProperties;
import br.com.ralronex.multitenant.domain.Tenant;

import com.google.common.base.Predicates;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.keycloak.KeycloakSecurityContext;
import org.keycloak.adapters.OidcKeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.JsonWebToken;
import org.springframework.security.core.Authentication;

/**
 * O TenantClientConsole e configurado para acessar o backend do console para
 * realizar as operacoes de consulta do tenant
 */
@Slf4j
public class TenantClientConsole implements TenantClient {

	private final ConsoleClient consoleClient;

	private final MultiTenantProperties properties;

	private final LoadingCache<String, Optional<Tenant>> tenantCache;

	/**
	 * Realm role that isServiceAccount looks for in the token.
	 */
	private static final String SERVICE_ACCOUNT_IDENTIFIER = "service_account";

	public TenantClientConsole(ConsoleClient consoleClient, MultiTenantProperties properties) {
		this(consoleClient, properties, Ticker.systemTicker());
	}

	/**
	 * The ticker is the cache's clock, so a test can advance time to make entries expire without
	 * waiting.
	 */
	public TenantClientConsole(ConsoleClient consoleClient, MultiTenantProperties properties, Ticker ticker) {
		this.consoleClient = consoleClient;
		this.properties = properties;
		// The TTL is applied in whole seconds. A failed load stores nothing, so the next call for
		// that id asks the console again.
		this.tenantCache = CacheBuilder.newBuilder()
				.expireAfterWrite(properties.getCache().getTtl().getSeconds(), TimeUnit.SECONDS).ticker(ticker)
				.recordStats().build(CacheLoader.from(this::loadTenant));
	}

	@Override
	public Optional<Tenant> getTenant(String tenantId) {
		// getUnchecked wraps runtime exceptions from loadTenant, including the on-premise refusal,
		// in Guava's UncheckedExecutionException. loadTenant either returns a present Optional or
		// throws, so this never yields an empty one.
		return tenantCache.getUnchecked(tenantId);
	}

	private Optional<Tenant> loadTenant(String tenantId) {
		log.debug("Buscando informacoes do modulo {} para o tenant {}", getModulo(), tenantId);

		// On-premise installations may load only their own configured tenant; any other id throws
		// before the console is called.
		if(properties.isRunningOnPremise() && !properties.getConsole().getTenant().equals(tenantId)) {
			throw new IllegalArgumentException(String.format("Você não tem permissão para acessar os dados do cliente \"%s\".",  tenantId));
		}

		try {
			ModuloConfigDTO moduloConfig = consoleClient.findModuloConfigByTenantAndModulo(tenantId, getModulo());
			return Optional.of(moduloConfigToTenant(moduloConfig));

		} catch (Exception e) {
			log.error("Erro ao buscar os dados do modulo {} para o tenant {} : {}", getModulo(), tenantId,
					e.getMessage());
			throw e;
		}
	}

	private Modulo getModulo() {
		return properties.getConsole().getModulo();
	}

	private Tenant moduloConfigToTenant(ModuloConfigDTO moduloConfig) {
		Tenant tenant = new Tenant();
		tenant.setId(moduloConfig.getClienteTenant());
		tenant.setNomeCliente(moduloConfig.getClienteNome());
		tenant.setDatabaseUrl(moduloConfig.getJdbcUrl());
		tenant.setDatabaseUser(moduloConfig.getUsername());
		tenant.setDatabasePassword(moduloConfig.getPassword());
		tenant.setAtivo(moduloConfig.getClienteAtivo());
		tenant.setAttributes(moduloConfig.getAttributes());
		tenant.setOnPremise(moduloConfig.getClienteOnPremise());
		// Pool size is copied only when the console provides one; otherwise the Tenant keeps the
		// value it was constructed with.
		Optional.ofNullable(moduloConfig.getPoolSize()).ifPresent(tenant::setPoolSize);
		return tenant;
	}

	@Override
	public List<Tenant> getAllTenants() {
		log.debug("Buscando tenants ativos com o modulo {} associado", getModulo());
		// On-premise, the list holds only the configured tenant, read through the cache, so a
		// lookup failure propagates here instead of becoming an empty list.
		if(properties.isRunningOnPremise()) {
			return getTenant(properties.getConsole().getTenant())
				.map(Collections::singletonList)
				.orElseGet(Collections::emptyList);
		}

		// Results here bypass the cache and are not added to it. On-premise clients are filtered
		// out, and any error is logged and turned into an empty list.
		try {
			return consoleClient.findAllModuloConfigByModuloAndClienteAtivo(getModulo())
					.stream()
					.filter(Predicates.not(ModuloConfigDTO::getClienteOnPremise))
					.map(this::moduloConfigToTenant)
					.collect(Collectors.toList());
		} catch (Exception e) {
			log.error("Erro ao buscar os tenants ativos do modulo {}", getModulo(), e);
			return new ArrayList<>();
		}
	}

	@Override
	public String getDefaultTenant() {
		return properties.getDefaultTenant();
	}

	@Override
	public void checkTenantAccess(Tenant tenant, Authentication authentication) {
		log.debug("Buscando informacoes do modulo {} para o tenant {}", getModulo(), tenant.getId());

		try {
			String idUsuario = null;

			if (authentication instanceof KeycloakAuthenticationToken) {
				KeycloakAuthenticationToken token = (KeycloakAuthenticationToken) authentication;

				if(isPublicClient(token)) {
					return;
				}

				if(isServiceAccount(token)) {
					return;
				}

				idUsuario = token.getAccount()
						.getKeycloakSecurityContext()
						.getToken()
						.getSubject();

			}else{
				idUsuario = authentication.getPrincipal().toString();
			}

			consoleClient.findModuloConfigByTenantModuloAndUser(tenant.getId(), getModulo(), idUsuario);

		} catch (Exception e) {
			log.error("Erro ao buscar os dados do modulo {} para o tenant {} : {}", getModulo(), tenant.getId(),
					e.getMessage());
			throw e;
		}
	}

	/**
	 * True when the token's issuedFor client id is among the configured public clients; a null at
	 * any step of the chain yields false.
	 */
	private boolean isPublicClient(KeycloakAuthenticationToken token) {
		return Optional.ofNullable(token)
				.map(KeycloakAuthenticationToken::getAccount)
				.map(OidcKeycloakAccount::getKeycloakSecurityContext)
				.map(KeycloakSecurityContext::getToken)
				.map(JsonWebToken::getIssuedFor)
				.map(issuedFor -> properties.getPublicClients().contains(issuedFor))
				.orElse(false);
	}

	/**
	 * True when the token's realm access holds the service_account role; a token without realm
	 * access counts as not a service account.
	 */
	private Boolean isServiceAccount(KeycloakAuthenticationToken token) {
		return Optional.ofNullable(token)
				.map(KeycloakAuthenticationToken::getAccount)
				.map(OidcKeycloakAccount::getKeycloakSecurityContext)
				.map(KeycloakSecurityContext::getToken)
				.map(AccessToken::getRealmAccess)
				.map(realmAccess -> realmAccess.isUserInRole(SERVICE_ACCOUNT_IDENTIFIER))
				.orElse(false);
	}
}
