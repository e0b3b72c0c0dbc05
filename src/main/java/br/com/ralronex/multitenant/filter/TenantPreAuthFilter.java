/*
 * Servlet filter that, for each request whose URI is not whitelisted, derives a tenant id from the
 * forwarded host or server name and looks it up through TenantClient. It answers 403 with a JSON
 * error when the lookup throws, finds nothing, or finds an inactive tenant. For an accepted tenant
 * it stores the tenant in TenantContextHolder, flagged by whether the bearer token's issuer ends
 * in "-externo", then sets the X-TENANT-ID request attribute and runs the rest of the chain. The
 * holder is reset once the chain finishes. The bearer token is parsed twice: once for
 * resolveTenantId and once when filling the holder.
 */
package br.com.ralronex.multitenant.filter;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.util.TenantUtils;
import br.com.ralronex.multitenant.utils.ResponseUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.keycloak.TokenVerifier;
import org.keycloak.representations.JsonWebToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

public class TenantPreAuthFilter extends OncePerRequestFilter {
    static final String FORWARDED_HEADER = "X-FORWARDED-HOST";
    static final String TENANT_IDENTIFIER = "X-TENANT-ID";
    static final String AUTHORIZATION = "AUTHORIZATION";

    private final Logger log = LoggerFactory.getLogger(TenantPreAuthFilter.class);
    private final TenantClient tenantClient;
    private final ObjectMapper objectMapper;
    /**
     * Ant-style patterns matched against the request URI, which excludes the query string; any
     * match bypasses every tenant check.
     */
    private final List<String> whiteList;
   
    public static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();


    public TenantPreAuthFilter(TenantClient tenantClient, ObjectMapper objectMapper, List<String> whiteList) {
        this.tenantClient = tenantClient;
        this.objectMapper = objectMapper;
        this.whiteList = whiteList;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        if (log.isDebugEnabled()) {
            logDebugRequest(request);
        }

        // Whitelisted requests reach the chain with no tenant in the holder and no X-TENANT-ID
        // attribute.
        if (isInWhiteList(request)){
            filterChain.doFilter(request, response);
            return;
        }

        // A value that cannot be parsed as a JWT makes decodeToken throw here, before any 403
        // handling, so the request fails with that exception instead.
        final String tenantId = resolveTenantId(request, decodeToken(request));

        final Optional<Tenant> tenant;
        try {
            tenant = tenantClient.getTenant(tenantId);
        } catch (Exception e) {
            // Any lookup failure becomes a 403 carrying only the exception message; passing it
            // through "%s" keeps percent signs in that message from being read as format
            // specifiers.
            sendForbiddenError(response, "%s", e.getMessage());
            return;
        }

        if (!tenant.isPresent()) {
            sendForbiddenError(
                    response,
                    "O tenant [%s] não está registrado. Não será possível prosseguir.", tenantId
            );
            return;
        }

        if (!tenant.get().isAtivo()) {
            sendForbiddenError(response,"O tenant [%s] não está ativo", tenantId);
            return;
        }
        // The holder is set only after the token parses, so a parse failure leaves it untouched
        // and skips the chain.
        initTenantContextHolderAndVerifyExternalReaml(tenant.get(),request);
        try{
            request.setAttribute(TENANT_IDENTIFIER, tenantId);
            filterChain.doFilter(request, response);
        } finally {
            // Resetting in finally clears the tenant from TenantContextHolder whether the chain
            // returns or throws.
            TenantContextHolder.resetTenant();
        }
    }

    /**
     * Resolves the tenant id of the request: the first label of X-FORWARDED-HOST, or of the server
     * name when that header is blank; localhost gives the default tenant. Subclasses may override it;
     * decodedToken is the bearer token of the request, null when there is none.
     */
    protected String resolveTenantId(HttpServletRequest request, JsonWebToken decodedToken) {
        final String headerForwarded = request.getHeader(FORWARDED_HEADER);
        final String serverName = request.getServerName();
        // A non-blank forwarded header wins over the server name. For example, "localhost:8080"
        // yields the default tenant, while "acme.example.com" goes to TenantUtils with both raw
        // values. The localhost check is case-insensitive only for the bare name, since
        // "LOCALHOST:8080" fails startsWith.
        final String host = StringUtils.defaultIfBlank(headerForwarded, serverName);
        if ("localhost".equalsIgnoreCase(host) || host.startsWith("localhost:")) {
            log.debug("Aplicação rodando no ambiente de desenvolvimento: {}", host);
            return tenantClient.getDefaultTenant();
        }
        return TenantUtils.getTenantId(serverName, headerForwarded);
    }

    /**
     * Decodes (without verifying) the bearer token of the request; null when there is none.
     */
    @SneakyThrows
    private JsonWebToken decodeToken(HttpServletRequest request) {
        if (StringUtils.isBlank(request.getHeader(AUTHORIZATION))) {
            return null;
        }
        // Removing "Bearer " leaves the compact JWT; a header without that prefix is parsed as is.
        String token = request.getHeader(AUTHORIZATION).replace("Bearer ", "");
        return TokenVerifier.create(token, JsonWebToken.class).getToken();
    }

    private boolean isInWhiteList(HttpServletRequest request) {
        for (String pattern : whiteList) {
            if (PATH_MATCHER.match(pattern, request.getRequestURI())){
                return true;
            }
        }
        return false;
    }

    private void logDebugRequest(HttpServletRequest request) {
        log.debug(
                "Recebendo requisição. Remote address:[{}] Remote host:[{}]",
                StringUtils.stripToEmpty(request.getRemoteAddr()),
                StringUtils.stripToEmpty(request.getRemoteHost())
        );
        log.debug(
                "Iniciando tenant filter para a requisição {}: {}",
                StringUtils.stripToEmpty(request.getMethod()),
                StringUtils.stripToEmpty(request.getRequestURL().toString())
        );
        final Enumeration<String> headerNames = request.getHeaderNames();
        StringBuilder builder = new StringBuilder();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            // the bearer token must not end up in the logs
            String headerValue = AUTHORIZATION.equalsIgnoreCase(headerName) ? "***" : request.getHeader(headerName);
            builder.append(headerName).append(':').append(headerValue).append(System.lineSeparator());
        }
        log.debug("Headers => {}", builder);
    }

    private void sendForbiddenError(final HttpServletResponse response, final String message, final String...vars) throws IOException {
        // vars is spread as Object[] so each string fills one %s in order.
        final String interpolatedMessage = String.format(message, (Object[]) vars);
        log.error(interpolatedMessage);
        ResponseUtils.sendError(response, objectMapper, HttpStatus.FORBIDDEN, interpolatedMessage);
    }

    @SneakyThrows
    public void initTenantContextHolderAndVerifyExternalReaml(Tenant tenant, HttpServletRequest request){
    	boolean isRealmExternal = false;
    	if(StringUtils.isNotBlank(request.getHeader(AUTHORIZATION))) {
    		String token = request.getHeader(AUTHORIZATION).replace("Bearer ", "");
            JsonWebToken tokenDecoded = TokenVerifier.create(token,JsonWebToken.class).getToken();
            
            // An issuer ending in "-externo" marks the tenant as belonging to an external realm.
            // With no Authorization header, or any other issuer, the flag stays false.
            if(tokenDecoded.getIssuer().endsWith("-externo")) {
            	isRealmExternal = true;
            }
    	}
    	TenantContextHolder.setTenant(tenant.withRealmExternal(isRealmExternal));
    }

}
