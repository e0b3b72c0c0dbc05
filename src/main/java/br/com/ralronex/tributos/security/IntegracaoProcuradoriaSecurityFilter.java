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

/**
 * Classe para verificar e aplicar restrições de segurança aos tokens de integração de Procuradoria.
 * <p>
 * O token de integração de Procuradoria acessa apenas o tenant informado no próprio token
 * e apenas os recursos de integração da Procuradoria.
 */
@AllArgsConstructor
@Slf4j
public class IntegracaoProcuradoriaSecurityFilter extends OncePerRequestFilter {

    private final ObjectMapper objectMapper;

    /* Endpoints de integração de Procuradoria ficam dentro desse prefixo. */
    private final String URI_AUTHORIZED = "/api/integracaoprocuradoria";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain filterChain) throws ServletException, IOException {

        // Only tokens whose procuradoria claim parses as "true" are restricted here. Any other
        // token passes through untouched and is left to the rest of the security chain.
        if (!SecurityUtils.isUsuarioIntegracaoProcuradoria()) {
            /* Token não integração com Procuradoria, continua lógica normal. */
            filterChain.doFilter(request, response);
            return;
        }

        log.debug("Token identificado como usuário de integração para procuradoria");

        Optional<String> tenantToken = SecurityUtils.getTenantIntegracaoProcuradoria();

        // A token flagged as procuradoria integration but carrying no tenant claim is rejected
        // with 401 before any tenant or path check.
        if (tenantToken.isEmpty()) {
            log.error("Token de integração sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        String currentTenantId = ConsoleClientTenantUtils.getTenant().getId();

        // The token's tenant must equal the tenant already resolved for the request, so tenant
        // resolution must run before this filter. The comparison is exact and case-sensitive.
        if (!currentTenantId.equals(tenantToken.get())) {
            String mensagemFormatada = "Esse token só tem permissão para acessar os recursos de integração do tenant " + tenantToken.get();
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN, mensagemFormatada);
            return;
        }

        // The context path is stripped so the prefix check works under any deployment path. For
        // example, "/app/api/integracaoprocuradoria/x" with context "/app" becomes
        // "/api/integracaoprocuradoria/x".
        String urlWithoutContextPath = request.getRequestURI().replace(request.getContextPath(), "");

        // The tenant is checked before the path, so a wrong-tenant request gets the tenant message
        // even when its path is outside the integration prefix.
        if (!urlWithoutContextPath.startsWith(URI_AUTHORIZED)) {
            String mensagemFormatada = "Esse token só tem permissão para acessar os recursos de integração de procuradoria. Consulte documentação.";
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN, mensagemFormatada);
            return;
        }

        /* O tenant é válido, o endpoint é válido, o token pertence à integração, continua lógica normal. */
        filterChain.doFilter(request, response);
    }
}
