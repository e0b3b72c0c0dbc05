/*
 * Static helpers that read per-tenant configuration from the tenant currently held by
 * TenantContextHolder, looking each value up by one of the attribute keys declared below. Required
 * values go through a lookup that throws IllegalStateException when the tenant or the attribute is
 * absent, while the IBGE code lookup can return an empty Optional or null instead.
 */
package br.com.ralronex.tributos.utils;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Objects;
import java.util.Optional;

public class TenantUtils {
    /**
     * Keys passed to Tenant.getAttribute, not values; each tenant stores its own URL or setting
     * under these names.
     */
    public static final String PROTOCOLO_URL = "protocolo.url";
    public static final String TRIBUTOS_URL = "tributos.url";
    public static final String ADMIN_URL = "admin.url";
    public static final String CODIGO_IBGE = "itbi.ibge";
    public static final String RH_URL = "rh.url";
    public static final String ISS_URL = "iss.url";
    public static final String PORTAL_TRANSPARENCIA_URL = "portal-transparencia.url";
    public static final String FLEXPONTO_URL = "flexponto.url";

    public static final String ENTIDADE_SISCOP = "siscop.entidade";

    /**
     * Connection settings for the AISE web service, read only through getTenantAttribute, so each
     * one is mandatory once requested.
     */
    public static final String AISE_ENTIDADE = "aise.entidade";
    public static final String AISE_WS_URL = "aise.baseurl";
    public static final String AISE_WS_EXTERNAL_URL = "aise.externalurl";
    public static final String AISE_WS_USERNAME = "aise.username";
    public static final String AISE_WS_PASSWORD = "aise.password";

    public static String getUrlTributos() {
        // Looks up the current tenant twice, once for the attribute and once for the error
        // message, which reports the tenant id.
        return TenantContextHolder.getTenant().getAttribute(TenantUtils.TRIBUTOS_URL)
                .orElseThrow(() -> new IllegalStateException(String.format("URL Tributos não configurada para o tenant [%s].",
                        TenantContextHolder.getTenant().getId())));
    }

    public static Long getCodigoIbge() {
        return findCodigoIbge().orElse(null);
    }

    /**
     * Long.valueOf parses the stored text, so "1234567" becomes 1234567L; a non-numeric value
     * raises NumberFormatException rather than giving an empty result.
     */
    public static Optional<Long> findCodigoIbge() {
        return TenantContextHolder.getTenant().getAttribute(CODIGO_IBGE)
                .map(Long::valueOf);
    }

    /**
     * Checks the holder's tenant for null directly instead of calling
     * TenantContextHolder.hasTenant.
     */
    public static boolean hasTenant() {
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
        if (!TenantContextHolder.hasTenant()) {
            throw new IllegalStateException("Não existe nenhum Tenant definido no TenantContextHolder!");
        }

        Tenant tenant = TenantContextHolder.getTenant();

        return tenant.getId();
    }

    /**
     * Shared by the AISE getters; the missing-attribute message names the client through
     * getNomeCliente rather than the tenant id.
     */
    private static String getTenantAttribute(String attribute) {
        if (!TenantContextHolder.hasTenant()) {
            throw new IllegalStateException("Não existe nenhum Tenant definido no TenantContextHolder!");
        }

        Tenant tenant = TenantContextHolder.getTenant();

        return tenant.getAttribute(attribute)
                .orElseThrow(() -> new IllegalStateException(String.format("Atributo [%s] não configurado para o cliente [%s].",
                        attribute, tenant.getNomeCliente())));
    }

}
