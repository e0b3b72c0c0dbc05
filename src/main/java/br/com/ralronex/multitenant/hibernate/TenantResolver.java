package br.com.ralronex.multitenant.hibernate;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

/**
 * Resolve o tenant atual (o do {@link TenantContextHolder}) para escolher o datasource.
 */
public class TenantResolver {

	/**
	 * @return se há um tenant para o contexto atual
	 */
	public boolean hasTenant() {
		return TenantContextHolder.hasTenant();
	}

	/**
	 * @return o tenant do contexto atual, ou {@code null} quando não há
	 */
	public Tenant getTenant() {
		return TenantContextHolder.getTenant();
	}
}
