package br.com.ralronex.multitenant.util;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Tenants usados pelos clients do console: o tenant da requisição e o tenant interno (realm OxyRalronex).
 */
public final class ConsoleClientTenantUtils {

	static final String X_TENANT_HOST = "x-tenant-host";
	static final String X_FORWARDED_HOST = "x-forwarded-host";

	private ConsoleClientTenantUtils() {
	}

	/**
	 * O tenant do contexto atual; sem ele, o tenant obtido do host da requisição atual
	 * (x-tenant-host, x-forwarded-host ou nome do servidor).
	 *
	 * @return o tenant
	 * @throws IllegalStateException quando não há tenant no contexto nem requisição
	 */
	public static Tenant getTenant() {
		if (TenantContextHolder.hasTenant()) {
			return TenantContextHolder.getTenant();
		}
		final RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			final HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
			final String forwardedHost = StringUtils.firstNonBlank(request.getHeader(X_TENANT_HOST),
					request.getHeader(X_FORWARDED_HOST));
			return Tenant.of(TenantUtils.getTenantId(request.getServerName(), forwardedHost));
		}
		throw new IllegalStateException("Não existe nenhum Tenant definido no TenantContextHolder nem requisição para obtê-lo!");
	}

	/**
	 * @return o tenant interno, do realm {@link Tenant#OXY_RALRONEX}, usado nas chamadas ao console
	 */
	public static Tenant getTenantInternal() {
		return Tenant.of(Tenant.OXY_RALRONEX);
	}
}
