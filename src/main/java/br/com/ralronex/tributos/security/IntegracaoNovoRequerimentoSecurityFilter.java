/*
 * Limits requests made with the requerimento integration token, detected by
 * SecurityUtils.isUsuarioIntegracaoRequerimento, and lets every other request pass. For that token
 * it runs three checks in order. The token must carry a tenant, or the response is 401. That
 * tenant must equal the request's tenant, or the response is 403. The path without context must
 * start with URI_AUTHORIZED, or the response is 403. Only the first rejection is logged; each
 * response body is written by ResponseUtils.sendError.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;
import br.com.ralronex.multitenant.utils.ResponseUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;

@AllArgsConstructor
@Slf4j
public class IntegracaoNovoRequerimentoSecurityFilter extends OncePerRequestFilter {

    private final ObjectMapper objectMapper;
    /**
     * Path prefix the integration token may reach; the test is a plain startsWith, so
     * /api/requerimento-integrado/123 matches.
     */
    private final String URI_AUTHORIZED = "/api/requerimento-integrado";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {

        if (!SecurityUtils.isUsuarioIntegracaoRequerimento()) {
            filterChain.doFilter(request, response);
            return;
        }

        log.debug("Token identificado como usuário de integração para requerimentos");
        Optional<String> tenantToken = SecurityUtils.getTenantIntegracaoRequerimento();
        if (tenantToken.isEmpty()) {
            log.error("Token de integração sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        // Tenant the request targets, taken from the multitenant context rather than from the
        // token.
        var currentTenantId = ConsoleClientTenantUtils.getTenant().getId();
        if (!currentTenantId.equals(tenantToken.get())) {
            // The message names only the tenant the token belongs to, not the tenant that was
            // requested.
            var mensagemFormatada = "Esse token só tem permissão para acessar os recursos de integração do tenant " + tenantToken.get();
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagemFormatada);
            return;
        }

        // Removes the context path so the prefix check matches however the application is
        // deployed.
        String urlWithoutContextPath = request.getRequestURI().replace(request.getContextPath(), "");
        if (!urlWithoutContextPath.startsWith(URI_AUTHORIZED)) {
            var mensagemFormatada = "Esse token só tem permissão para acessar os recursos de integração de requerimento. Consulte documentação.";
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagemFormatada);
            return;
        }

        filterChain.doFilter(request, response);
    }
}
