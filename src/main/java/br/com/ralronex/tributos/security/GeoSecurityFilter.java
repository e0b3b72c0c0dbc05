/*
 * Confines the geo integration token, detected by SecurityUtils.isUsuarioIntegracaoGeo, to the
 * /api/elogeo/ endpoints of its own tenant, and lets other callers pass. The checks run in order.
 * A token without a tenant gets 401, and a token whose tenant differs from the request's tenant
 * gets 403. The rural and mobiliario registry paths then get 401 unless the permission string from
 * SecurityUtils.getPermissaoCadastrosGeo grants them. Finally, any path outside /api/elogeo/ gets
 * 403.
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
public class GeoSecurityFilter extends OncePerRequestFilter {

    private final ObjectMapper objectMapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {

        // Other callers are not this filter's concern and continue unchanged.
        if (!SecurityUtils.isUsuarioIntegracaoGeo()) {
            chain.doFilter(request, response);
            return;
        }

        log.debug("Token identificado como usuário de integração do geo");
        Optional<String> tenantToken = SecurityUtils.getTenantIntegracaoGeo();
        if (tenantToken.isEmpty()) {
            log.error("Token de integração sem tenant");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "Não foi possível identificar o tenant do token informado.");
            return;
        }

        // The request's tenant comes from the multitenant context; a mismatch with the token's
        // tenant is a cross-tenant access attempt.
        String tenantRequisicao = ConsoleClientTenantUtils.getTenant().getId();
        if (!tenantRequisicao.equals(tenantToken.get())) {
            log.error("Token do geo do tenant {} tentando acessar dados do tenant {}", tenantToken.get(), tenantRequisicao);
            String mensagem = String.format("O token tem acesso ao tenant %s mas está tentando acessar dados do tenant %s.", tenantToken.get(), tenantRequisicao);

            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagem);
            return;
        }

        // Removes the context path so the prefix tests below see the application path.
        String uriWithoutContextPath = request.getRequestURI().replace(request.getContextPath(), "");

        // Registry permissions of the token, read once and checked against each guarded sub-path
        // by name through getPermissaoByString.
        String cadastrosPermitidos = SecurityUtils.getPermissaoCadastrosGeo();

        // A rural path is refused with 401 when getPermissaoByString gives no RURAL permission or
        // the permission string is empty; the empty check is evaluated after that call.
        if ((uriWithoutContextPath.startsWith("/api/elogeo/cadastro/rural")) && (!SecurityUtils.getPermissaoByString(cadastrosPermitidos, "RURAL") || cadastrosPermitidos.isEmpty())) {
            log.error("O Usúario não tem permissão para acessar a API de cadastros Rurais");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "O Usúario não tem permissão para acessar a API de cadastros Rurais");
            return;
        }

        // The same rule applies to the mobiliario sub-path with MOBILIARIO; other paths under
        // /api/elogeo/ need no registry permission.
        if ((uriWithoutContextPath.startsWith("/api/elogeo/cadastro/mobiliario")) && (!SecurityUtils.getPermissaoByString(cadastrosPermitidos, "MOBILIARIO") || cadastrosPermitidos.isEmpty())) {
            log.error("O Usúario não tem permissão para acessar a API de cadastros Mobiliários");
            ResponseUtils.sendError(response, objectMapper, HttpStatus.UNAUTHORIZED,
                    "O Usúario não tem permissão para acessar a API de cadastros Mobiliários");
            return;
        }

        // Runs only after the registry checks: /api/elogeo/cadastro/rural/5 passes when RURAL is
        // granted, while /api/outro gets 403.
        if (!uriWithoutContextPath.startsWith("/api/elogeo/")) {
            log.error("Token do tenant {} tentando acessar recursos que não são do GEO. Recurso acessado: {}",
                    tenantToken.get(), request.getRequestURI());
            String mensagemFormatada = String.format("Esse token só tem permissão para acessar os recursos de geo-referenciamento e está tentando acessar o recurso %s.", uriWithoutContextPath);
            ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN,
                    mensagemFormatada);
            return;
        }

        chain.doFilter(request, response);
    }


}
