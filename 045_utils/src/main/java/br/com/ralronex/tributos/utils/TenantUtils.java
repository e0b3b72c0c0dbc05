/*
 * Reads per-tenant settings from the tenant bound in TenantContextHolder, looking each up by one
 * of the attribute keys declared here. The AISE getters and getIdentificadorTenant check
 * TenantContextHolder.hasTenant first and throw IllegalStateException when no tenant is set.
 * getUrlTributos and findCodigoIbge read getTenant directly, without that check.
 */
package br.com.ralronex.tributos.utils;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Objects;
import java.util.Optional;

public class TenantUtils {

    /**
     * Each constant is an attribute key passed to Tenant.getAttribute.
     */
    public static final String PROTOCOLO_URL = "protocolo.url";

    public static final String TRIBUTOS_URL = "tributos.url";

    public static final String ADMIN_URL = "admin.url";

    public static final String CODIGO_IBGE = "itbi.ibge";

    public static final String RH_URL = "rh.url";

    public static final String ISS_URL = "iss.url";

    public static final String ISS_ADMIN_URL = "iss-admin.url";

    public static final String PORTAL_TRANSPARENCIA_URL = "portal-transparencia.url";

    public static final String FLEXPONTO_URL = "flexponto.url";

    public static final String ENTIDADE_SISCOP = "siscop.entidade";

    public static final String AISE_ENTIDADE = "aise.entidade";

    public static final String OXY_RH_URL = "oxy.rh.url";

    public static final String AISE_WS_URL = "aise.baseurl";
    
    public static final String AISE_WS_EXTERNAL_URL = "aise.externalurl";

    public static final String AISE_WS_USERNAME = "aise.username";
    
    public static final String AISE_WS_PASSWORD = "aise.password";
    
    public static String getUrlTributos() {
        return TenantContextHolder.getTenant().getAttribute(TRIBUTOS_URL).orElse(null);
    }

    public static Long getCodigoIbge() {
        // Returns null when the attribute is absent, instead of an empty Optional.
        return findCodigoIbge().orElse(null);
    }

    public static Optional<Long> findCodigoIbge() {
        // Long.valueOf parses the attribute text, so "123" becomes 123L, and text that is not a
        // decimal long throws NumberFormatException.
        return TenantContextHolder.getTenant().getAttribute(CODIGO_IBGE).map(Long::valueOf);
    }

    public static boolean hasTenant() {
        // Tests the tenant returned by getTenant for null, rather than delegating to
        // TenantContextHolder.hasTenant.
        return Objects.nonNull(TenantContextHolder.getTenant());
    }

    public static String getAiseWsBaseUrl() {
    	return getTenantAttribute(AISE_WS_URL);
    }
    
    public static String getAiseWsExternalUrl() {
    	return getTenantAttribute(AISE_WS_EXTERNAL_URL);
    }

    public static String getAiseWsUserName() {
    	return getTenantAttribute(AISE_WS_USERNAME);
    }
    
    public static String getAiseWsPassword() {
    	return getTenantAttribute(AISE_WS_PASSWORD);
	}

	public static String getIdentificadorTenant() {
		if(!TenantContextHolder.hasTenant()) {
			throw new IllegalStateException("Não existe nenhum Tenant definido no TenantContextHolder!");
		}
		
		Tenant tenant = TenantContextHolder.getTenant();
		return tenant.getId();
	}

	/**
	 * Shared by the AISE getters. It throws when no tenant is bound and returns null when the
	 * tenant lacks the attribute, so callers must handle null.
	 */
	private static String getTenantAttribute(String attribute) {
		if(!TenantContextHolder.hasTenant()) {
			throw new IllegalStateException("Não existe nenhum Tenant definido no TenantContextHolder!");
		}
		
		Tenant tenant = TenantContextHolder.getTenant();
		return tenant.getAttribute(attribute).orElse(null);
	}
}
