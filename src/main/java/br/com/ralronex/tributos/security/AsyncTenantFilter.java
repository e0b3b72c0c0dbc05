/*
 * Makes sure a tenant is in TenantContextHolder before the rest of the chain runs, and looks one
 * up through TenantClient only when none is set yet. The tenant id is derived from the
 * X-FORWARDED-HOST header, or from the server name when that header is blank. A localhost host
 * maps to the client's default tenant. Any other host maps to its first label in lower case.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.filter.GenericFilterBean;

@AllArgsConstructor()
@Slf4j
public class AsyncTenantFilter extends GenericFilterBean {

    private TenantClient tenantClient;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (!TenantContextHolder.hasTenant()) {
            String tenantId = getTenantId((HttpServletRequest) request);
            // orElseThrow makes an unknown tenant id fail the request with NoSuchElementException
            // rather than continuing with no tenant.
            Tenant tenant = tenantClient.getTenant(tenantId).orElseThrow();
            TenantContextHolder.setTenant(tenant);
        }

        chain.doFilter(request, response);
    }

    private String getTenantId(HttpServletRequest request) {
        String host = StringUtils.defaultIfBlank(request.getHeader("X-FORWARDED-HOST"), request.getServerName());

        // Matches both a bare localhost and localhost with a port, such as localhost:8080.
        if ("localhost".equalsIgnoreCase(host) || host.startsWith("localhost:")) {
            log.debug("Aplicação rodando no ambiente de desenvolvimento: {}", host);
            return tenantClient.getDefaultTenant();
        }

        // Keeps the text before the first dot, so a host Cidade.tributos gives cidade; a host
        // without a dot is used whole.
        return StringUtils.substringBefore(host, ".").toLowerCase(Locale.getDefault());
    }
}
