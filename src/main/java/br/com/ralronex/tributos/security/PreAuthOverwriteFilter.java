/*
 * Decides which tenant a request belongs to. It always computes the parent filter's tenant first.
 * Only for webhook URIs under /api/integracao-boleto/<digits>/webhook can that tenant be replaced
 * by one derived from the Host header. The replacement happens when X-FORWARDED-HOST does not
 * contain ".provedor.example" while Host, once trimmed, stripped of its port and lowercased, ends
 * with it. For example, Host "abc.provedor.example:8443" with no forwarded header yields
 * TenantUtils.getTenantId(host, host).
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.filter.TenantPreAuthFilter;
import br.com.ralronex.multitenant.util.TenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.keycloak.representations.JsonWebToken;

/**
 * Filter que, para requisições de webhook Pix, resolve o tenant a partir do header "host"
 * quando o header "host" pertence ao domínio da aplicação e o header "X-FORWARDED-HOST" não.
 * Nos demais casos mantém o tenant resolvido pelo filter padrão.
 */
@Slf4j
public class PreAuthOverwriteFilter extends TenantPreAuthFilter {
    public PreAuthOverwriteFilter(TenantClient tenantClient, ObjectMapper objectMapper, List<String> whiteList) {
        super(tenantClient, objectMapper, whiteList);
    }

    @Override
    protected String resolveTenantId(HttpServletRequest request, JsonWebToken decodedToken) {
        final String defaultTenantId = super.resolveTenantId(request, decodedToken);
        log.debug("Processando tenant para a uri {}", request.getRequestURI());
        // matches requires the whole URI to fit the pattern. With context "/ctx",
        // "/ctx/api/integracao-boleto/42/webhook/pix" qualifies, but an id that is not all digits
        // does not.
        if (!request.getRequestURI().matches(request.getContextPath() + "/api/integracao-boleto/\\d+/webhook.*")) {
            return defaultTenantId;
        }
        log.debug("Recebida requisição de webhook Pix");

        // A missing or blank header becomes "default", which holds neither domain marker, so the
        // later string calls never see null.
        final String forwardedHeader = StringUtils.firstNonBlank(request.getHeader("X-FORWARDED-HOST"), "default");
        final String host = StringUtils.firstNonBlank(request.getHeader("host"), "default");
        // The forwarded header is tested with contains, so the marker may appear anywhere in it.
        // Host must end with the domain.
        final boolean shouldChangeHeaders = !forwardedHeader.contains(".provedor.example") && pertenceAoDominio(host);

        log.debug("Forwarded header: {}; Host: {}, shouldChangeHeaders: {}", forwardedHeader, host, shouldChangeHeaders);
        if (!shouldChangeHeaders) {
            return defaultTenantId;
        }

        String resolvedTenantId = TenantUtils.getTenantId(host, host);
        log.debug("Tenant Resolvido: {}", resolvedTenantId);
        return resolvedTenantId;
    }

    private static boolean pertenceAoDominio(String host) {
        // For example, " ABC.Provedor.Example:8080" becomes "abc.provedor.example" and passes.
        // Only a trailing numeric port is removed.
        final String hostname = host.trim().replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        return hostname.endsWith(".provedor.example");
    }
}
