/*
 * Limits requests made with the geo file-integration token, as detected by
 * SecurityUtils.isUsuarioIntegracaoGeoArquivos, and lets every other request pass unchanged. For
 * that token it runs three checks in order. The token must carry a tenant, or the response is 401.
 * That tenant must equal the one ConsoleClientTenantUtils resolved for the request, or the
 * response is 403. The path must be an export routine under /api/agendamento-rotina, or the
 * response is 403. Each rejection is written by ResponseUtils.sendError and stops the chain.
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
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;

@AllArgsConstructor()
@NoArgsConstructor
@Slf4j
public class AgendamentoArquivoExportacaoSecurityFilter extends OncePerRequestFilter {

    /**
     * Serializer handed to ResponseUtils.sendError for each rejection; only the all-arguments
     * constructor sets it.
     */
    private ObjectMapper objectMapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {

        // Callers that are not this integration user are outside this filter's scope and continue
        // untouched.
        if (!SecurityUtils.isUsuarioIntegracaoGeoArquivos()) {
            chain.doFilter(request, response);
            return;
        }

        log.debug("Token identificado como usuário de integração do geo");
        Optional<String> tenantToken = SecurityUtils.getTenantIntegracaoGeoArquivos();
        if (tenantToken.isEmpty()) {
            log.error("Token de integração sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        // The target tenant comes from the multitenant context, not from the token, so a mismatch
        // means the token is being used against another tenant's data.
        String tenantRequisicao = ConsoleClientTenantUtils.getTenant().getId();
        if (!tenantRequisicao.equals(tenantToken.get())) {
            log.error("Token do geo do tenant {} tentando acessar dados do tenant {}", tenantToken.get(), tenantRequisicao);
            String mensagem = String.format("O token tem acesso ao tenant %s mas está tentando acessar dados do tenant %s.", tenantToken.get(), tenantRequisicao);

            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagem);
            return;
        }

        // Removes the context path so the checks below see the application path, e.g.
        // /app/api/agendamento-rotina/7/exportacao with context /app becomes
        // /api/agendamento-rotina/7/exportacao.
        String uriWithoutContextPath = request.getRequestURI().replace(request.getContextPath(), "");

        // Both ends must match: /api/agendamento-rotina/7/exportacao passes, while
        // /api/agendamento-rotina/7 or /api/outro/exportacao gets 403.
        if ((!uriWithoutContextPath.startsWith("/api/agendamento-rotina")) || !uriWithoutContextPath.endsWith("/exportacao")) {
            log.error("Token do tenant {} tentando acessar recursos que não são do GEO. Recurso acessado: {}",
                    tenantToken.get(), request.getRequestURI());
            String mensagemFormatada = String.format("Esse token só tem permissão para acessar os recursos de geo-integracao-arquivo e está tentando acessar o recurso %s.", uriWithoutContextPath);
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagemFormatada);
            return;
        }

        chain.doFilter(request, response);
    }

}
