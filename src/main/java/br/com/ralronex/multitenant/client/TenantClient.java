package br.com.ralronex.multitenant.client;

import br.com.ralronex.multitenant.domain.Tenant;

import java.util.List;
import java.util.Optional;

import org.springframework.security.core.Authentication;

/**
 * Consulta dos tenants (clientes) e das suas permissões no owner (console).
 */
public interface TenantClient {

	/**
	 * @param tenantId id do tenant
	 * @return o tenant, se registrado
	 */
	Optional<Tenant> getTenant(String tenantId);

	/**
	 * @return os tenants ativos do módulo
	 */
	List<Tenant> getAllTenants();

	/**
	 * @return o id do tenant usado quando a aplicação é acessada por localhost
	 */
	String getDefaultTenant();

	/**
	 * Verifica se a autenticação tem acesso ao tenant; lança exceção quando não tem.
	 *
	 * @param tenant         tenant acessado
	 * @param authentication autenticação da requisição
	 */
	void checkTenantAccess(Tenant tenant, Authentication authentication);
}
