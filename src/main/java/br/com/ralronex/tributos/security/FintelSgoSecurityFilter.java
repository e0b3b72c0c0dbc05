/*
 * Limits requests made with the fintel/sgo integration token, as detected by
 * SecurityUtils.isUsuarioIntegracaoFintelSgo, and lets every other request pass. For that token it
 * runs three checks in order. The token must carry a tenant, or the response is 401. That tenant
 * must equal the request's tenant from ConsoleClientTenantUtils, or the response is 403. The path
 * must lie under /api/integracaofintelsgo/, or the response is 403. Each rejection is written
 * through ResponseUtils.sendError, and the chain continues only when all three checks pass.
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
public class FintelSgoSecurityFilter extends OncePerRequestFilter {

    private final ObjectMapper objectMapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {

        // Requests from any other kind of caller are not this filter's concern and go straight on.
        if (!SecurityUtils.isUsuarioIntegracaoFintelSgo()) {
            chain.doFilter(request, response);
            return;
        }

        log.debug("Token identificado como usuário de integração da fintel/sgo");
        Optional<String> tenantTokenFintelSgo = SecurityUtils.getTenantIntegracaoFintelSgo();
        if (tenantTokenFintelSgo.isEmpty()) {
            log.error("Token de integração da fintel/sgo sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        // The request's tenant comes from the multitenant context, so this comparison stops a
        // token issued for one tenant from reading another tenant's data.
        String tenantRequisicaoFintelSgo = ConsoleClientTenantUtils.getTenant().getId();
        if (!tenantRequisicaoFintelSgo.equals(tenantTokenFintelSgo.get())) {
            log.error("Token da fintel/sgo do tenant {} tentando acessar dados do tenant {}", tenantTokenFintelSgo.get(), tenantRequisicaoFintelSgo);
            String mensagem = String.format("O token tem acesso ao tenant %s mas está tentando acessar dados do tenant %s.", tenantTokenFintelSgo.get(), tenantRequisicaoFintelSgo);

            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagem);
            return;
        }

        // Removes the context path so the prefix check works whatever path the application is
        // deployed under.
        String uriWithoutContextPathFintelSgo = request.getRequestURI().replace(request.getContextPath(), "");

        // The trailing slash matters: /api/integracaofintelsgo/boletos passes, but
        // /api/integracaofintelsgo alone gets 403.
        if (!uriWithoutContextPathFintelSgo.startsWith("/api/integracaofintelsgo/")) {
            log.error("Token do tenant {} tentando acessar recursos que não são da Fintel/Sgo. Recurso acessado: {}",
                    tenantTokenFintelSgo.get(), request.getRequestURI());
            String mensagemFormatada = String.format("Esse token só tem permissão para acessar os recursos da fintel/sgo e está tentando acessar o recurso %s.", uriWithoutContextPathFintelSgo);
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagemFormatada);
            return;
        }

        chain.doFilter(request, response);
    }
}
