/*
 * Restricts tokens that carry the WebIss integration flag, while all other tokens pass straight
 * through. A WebIss token must carry a tenant claim (else 401), name the same tenant as the
 * request (else 403) and target a path under /api/webiss/cadastro (else 403). The checks read the
 * Keycloak context through SecurityUtils. If no context is available when this runs, the flag
 * reads false and the request passes unchecked.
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
public class WebIssSecurityFilter extends OncePerRequestFilter {

    /**
     * Serializes the JSON error body written by ResponseUtils.sendError.
     */
    private final ObjectMapper objectMapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain)
            throws ServletException, IOException {


        if (!SecurityUtils.isUsuarioIntegracaoWebIss()) {
            /* Token não integração com a WebIss, continua lógica normal. */
            chain.doFilter(request, response);
            // Returning here keeps the chain from being invoked a second time at the end of the
            // method. Each refusing branch below likewise returns right after writing its error.
            return;
        }

        log.debug("Token identificado como usuário de integração da WebIss");

        Optional<String> tenantTokenWebIss = SecurityUtils.getTenantIntegracaoWebIss();

        if (tenantTokenWebIss.isEmpty()) {
            log.error("Token de integração da WebIss sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        String tenantRequisicaoWebIss = ConsoleClientTenantUtils.getTenant().getId();

        // Compares the tenant ids exactly and case-sensitively. A token for tenant "10" on a
        // request for tenant "11" is refused with 403, and both ids appear in the message.
        if (!tenantRequisicaoWebIss.equals(tenantTokenWebIss.get())) {
            log.error("Token da WebIss do tenant {} tentando acessar dados do tenant {}", tenantTokenWebIss.get(), tenantRequisicaoWebIss);
            String mensagem = String.format("O token tem acesso ao tenant %s mas está tentando acessar dados do tenant %s.", tenantTokenWebIss.get(), tenantRequisicaoWebIss);
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN, mensagem);
            return;
        }

        // Strips the context path so the prefix check holds whatever the deployment path is. For
        // example, "/tributos/api/webiss/cadastro/5" with context "/tributos" becomes
        // "/api/webiss/cadastro/5".
        String uriWithoutContextPathWebIss = request.getRequestURI().replace(request.getContextPath(), "");

        if (!uriWithoutContextPathWebIss.startsWith("/api/webiss/cadastro")) {

            log.error("Token do tenant {} tentando acessar recursos que não são da WebIss. Recurso acessado: {}", tenantTokenWebIss.get(), request.getRequestURI());
            String mensagemFormatada = String.format("Esse token só tem permissão para acessar os recursos da WebIss e está tentando acessar o recurso %s.", uriWithoutContextPathWebIss);
            ResponseUtils.sendError(response, objectMapper, org.springframework.http.HttpStatus.FORBIDDEN, mensagemFormatada);
            return;
        }

        chain.doFilter(request, response);
    }
}
