/*
 * Checks, after authentication, whether the current principal may use the tenant bound to the
 * thread, answering 403 with the exception message when TenantClient refuses. It reads the tenant
 * that TenantPreAuthFilter stored in TenantContextHolder and the Authentication from Spring
 * Security's context. Because of that it must run after the security filters have filled the
 * context. Requests with no authentication or an anonymous one pass through unchecked.
 */
package br.com.ralronex.multitenant.filter;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filtro para validação das credenciais de acesso do tenant perante o owner.
 *
 * <br/>Este filtro deve ser executado após a válidacão de segurança (autenticação/autorização)
 */
public class TenantCheckPermissionFilter extends OncePerRequestFilter {

    private final Logger log = LoggerFactory.getLogger(TenantCheckPermissionFilter.class);

    /**
     * Decides whether an authenticated principal may access a given tenant, signalling refusal by
     * throwing.
     */
    private final TenantClient tenantClient;

    public TenantCheckPermissionFilter(TenantClient tenantClient) {
        this.tenantClient = tenantClient;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain) throws ServletException, IOException {

        if (log.isDebugEnabled()) {
            logDebugRequest(request);
        }

        // TenantPreAuthFilter stores the tenant before continuing the chain, except for
        // whitelisted paths, where it stores nothing.
        Tenant tenant = TenantContextHolder.getTenant();

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // A null authentication or an AnonymousAuthenticationToken skips the check and goes
        // straight to the plain chain call at the end.
        if (Objects.nonNull(authentication) && !AnonymousAuthenticationToken.class.isInstance(authentication)) {
            try {
                // The inner try wraps only the access check, so exceptions thrown further down the
                // chain are not turned into a 403 here; the outer finally clears the tenant on
                // both the refused and the allowed path.
                try {
                    tenantClient.checkTenantAccess(tenant, authentication);
                } catch (Exception e) {
                    sendForbiddenError(response, e);
                    // Stops the chain; the response already carries the 403.
                    return;
                }

                filterChain.doFilter(request, response);
            } finally {
                // TenantPreAuthFilter also resets the holder in its own finally, which runs
                // afterwards as the call stack unwinds.
                TenantContextHolder.resetTenant();
            }

            // Keeps the chain from being invoked a second time by the call below.
            return;
        }

        filterChain.doFilter(request, response);
    }

    /**
     * Envio da mensagem (parcialmente formatada) de acesso negado.
     *
     * @param response resposta http do serviço
     * @param ex exceção ocorrida.
     * @param vars variáveis de formatação da mensagem
     * @throws IOException Erro ao enviar a mensagem de acesso negado
     */
    private void sendForbiddenError(HttpServletResponse response, Exception ex, String... vars) throws IOException {
        // The only caller passes no vars, so the trimmed exception message is used as is; a null
        // message becomes an empty string, and " denied " becomes "denied".
        String interpolatedMessage = vars.length == 0 ? StringUtils.stripToEmpty(ex.getMessage())
                : String.format(StringUtils.stripToEmpty(ex.getMessage()), (Object[]) vars);
        // Passing the exception logs its stack trace alongside the message.
        log.error(interpolatedMessage, ex);
        response.sendError(HttpStatus.FORBIDDEN.value(), interpolatedMessage);
    }

    /**
     * Called only when debug logging is on, since it walks every request header.
     */
    private void logDebugRequest(HttpServletRequest request) {
        log.debug("Recebendo requisição. Remote address:[{}] Remote host:[{}]",
                StringUtils.stripToEmpty(request.getRemoteAddr()), StringUtils.stripToEmpty(request.getRemoteHost()));
        log.debug("Iniciando tenant filter para a requisição {}: {}", StringUtils.stripToEmpty(request.getMethod()),
                StringUtils.stripToEmpty(request.getRequestURL().toString()));
        Enumeration<String> headerNames = request.getHeaderNames();
        StringBuilder builder = new StringBuilder();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            builder.append(headerName).append(':').append(request.getHeader(headerName))
                    .append(System.lineSeparator());
        }
        log.debug("Headers => {}", builder.toString());
    }
}
