package br.com.ralronex.multitenant.hibernate;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link TenantResolver} que, sem tenant no contexto, usa o tenant padrão ({@link TenantClient#getDefaultTenant()}),
 * de modo que sempre exista um datasource (por exemplo, na inicialização da aplicação).
 */
public class TenantResolverDefaultDatasource extends TenantResolver {

	private final Logger log = LoggerFactory.getLogger(TenantResolverDefaultDatasource.class);

	private final TenantClient tenantClient;

	public TenantResolverDefaultDatasource(TenantClient tenantClient) {
		this.tenantClient = tenantClient;
	}

	@Override
	public boolean hasTenant() {
		return super.hasTenant() || getDefaultTenant() != null;
	}

	@Override
	public Tenant getTenant() {
		if (super.hasTenant()) {
			return super.getTenant();
		}
		return getDefaultTenant();
	}

	private Tenant getDefaultTenant() {
		final String defaultTenantId = tenantClient.getDefaultTenant();
		if (defaultTenantId == null) {
			log.warn("Nenhum tenant padrão configurado para o datasource default.");
			return null;
		}
		return tenantClient.getTenant(defaultTenantId).orElse(null);
	}
}
