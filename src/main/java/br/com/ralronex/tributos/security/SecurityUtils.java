/*
 * Static helpers that read the caller's identity, integration flags and tenant claims from the
 * Keycloak access token, plus the client IP of the current request. Every token read goes through
 * getSecurityContext, which prefers the context stored as a request attribute and falls back to
 * the Spring Security authentication. Flag readers parse a custom claim with Boolean.parseBoolean
 * and answer false when the claim or the context is absent. Tenant readers return the claim as an
 * Optional string, which the integration security filters compare with the request's tenant. Every
 * member is static, so the @Component bean itself holds no state.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.dto.UserSecurityDTO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class SecurityUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SecurityUtils.class);

    /**
     * Claim read by getUserAiseOfToken; getUserAise falls back to it when the username is not
     * numeric.
     */
    public static final String USUARIO_CLAIM = "usuario_aise";

    public static final String USUARIO_INTEGRACAO_GEO_CLAIM = "integracao-geo";

    public static final String USUARIO_INTEGRACAO_WEBISS_CLAIM = "integracao-webiss";

    public static final String USUARIO_INTEGRACAO_GEO_ARQUIVOS_CLAIM = "integracao-geo-arquivos";

    public static final String USUARIO_INTEGRACAO_FINTEL_SGO_CLAIM = "integracao-fintel-sgo";

    public static final String INTEGRACAO_GEO_TENANT_CLAIM = "integracao-geo-tenant";

    public static final String INTEGRACAO_GEO_ARQUIVOS_TENANT_CLAIM = "integracao-geo-arquivos-tenant";

    public static final String INTEGRACAO_FINTEL_SGO_TENANT_CLAIM = "integracao-fintel-sgo-tenant";

    public static final String INTEGRACAO_REQUERIMENTO = "integracao-requerimento";

    public static final String INTEGRACAO_REQUERIMENTO_TENANT = "integracao-requerimento-tenant";

    public static final String INTEGRACAO_APROVA = "integracao-aprova";

    /**
     * getPermissaoCadastrosGeo returns this claim's raw text, or an empty string when it is
     * absent.
     */
    public static final String INTEGRACAO_GEO_TIPOS_CADASTROS = "integracao-geo-tipos-cadastros";

    public static final String INTEGRACAO_PROCURADORIA = "integracao-procuradoria";

    public static final String INTEGRACAO_PROCURADORIA_TENANT = "integracao-procuradoria-tenant";

    public static final String INTEGRACAO_PARCELAMENTOS = "integracao-parcelamentos";

    public static final String INTEGRACAO_PARCELAMENTOS_TENANT = "integracao-parcelamentos-tenant";

    public static final String INTEGRACAO_WEBISS_TENANT_CLAIM = "integracao-webiss-tenant";

    public static final String INTEGRACAO_BRANEF = "integracao-branef";

    /**
     * Parses the token subject as a UUID. It returns null when there is no security context, and
     * UUID.fromString throws IllegalArgumentException for a subject that is not in UUID form.
     */
    public static UUID getUserId() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getSubject)
                .map(UUID::fromString)
                .orElse(null);
    }

    /**
     * Returns null when there is no context or no preferred username in the token.
     */
    public static String getPreferredUsername() {
        return getSecurityContext().map(KeycloakSecurityContext::getToken).map(AccessToken::getPreferredUsername).orElse(null);
    }

    /**
     * Unlike the other identity readers, it returns an empty string rather than null when nothing
     * is found.
     */
    public static String getUserName() {
        return getSecurityContext().map(KeycloakSecurityContext::getToken).map(AccessToken::getName).orElse("");
    }

    public static String getUserAise() {
        /* Com tenant na requisição, um username numérico é usado como usuário AISE;
         * caso contrário, usa a claim do token. */
        if (TenantContextHolder.hasTenant()) {
            // For example, preferred username "12345" is returned as is. "operador" fails the
            // digits-only filter, so the usuario_aise claim is used instead, and the result is
            // null when that claim is missing too.
            return getToken()
                    .map(AccessToken::getPreferredUsername)
                    .filter(userName -> userName.matches("^(\\d+)$"))
                    .or(() -> Optional.ofNullable(getUserAiseOfToken()))
                    .orElse(null);
        }
        // Without a tenant in context, a numeric username is ignored and only the claim counts.
        return getUserAiseOfToken();
    }

    private static String getUserAiseOfToken() {
        // The claim may be any JSON type; toString turns a numeric claim such as 123 into "123".
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(USUARIO_CLAIM))
                .map(Object::toString)
                .orElse(null);
    }

    /**
     * parseBoolean accepts only "true", in any case. "yes", "1", a missing claim or a missing
     * context all give FALSE. IntegracaoProcuradoriaSecurityFilter uses this to decide whether to
     * apply its restrictions.
     */
    public static Boolean isUsuarioIntegracaoProcuradoria() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_PROCURADORIA))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    /**
     * Empty when the claim or the context is missing; IntegracaoProcuradoriaSecurityFilter answers
     * 401 in that case.
     */
    public static Optional<String> getTenantIntegracaoProcuradoria() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_PROCURADORIA_TENANT))
                .map(Object::toString);
    }

    /**
     * Same parsing rules as isUsuarioIntegracaoProcuradoria, applied to the requerimento flag
     * claim.
     */
    public static Boolean isUsuarioIntegracaoRequerimento() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_REQUERIMENTO))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    public static Optional<String> getTenantIntegracaoRequerimento() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_REQUERIMENTO_TENANT))
                .map(Object::toString);
    }

    public static Boolean isUsuarioIntegracaoGeo() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(USUARIO_INTEGRACAO_GEO_CLAIM))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    /**
     * Geo, Geo arquivos, Fintel SGO and WebIss each read their own tenant claim, so a token's
     * tenant for one integration says nothing about another.
     */
    public static Optional<String> getTenantIntegracaoGeo() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_GEO_TENANT_CLAIM))
                .map(Object::toString);
    }

    public static Boolean isUsuarioIntegracaoGeoArquivos() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(USUARIO_INTEGRACAO_GEO_ARQUIVOS_CLAIM))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    public static Optional<String> getTenantIntegracaoGeoArquivos() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_GEO_ARQUIVOS_TENANT_CLAIM))
                .map(Object::toString);
    }

    public static Boolean isUsuarioIntegracaoFintelSgo() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(USUARIO_INTEGRACAO_FINTEL_SGO_CLAIM))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    public static Optional<String> getTenantIntegracaoFintelSgo() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_FINTEL_SGO_TENANT_CLAIM))
                .map(Object::toString);
    }

    public static Boolean isUsuarioIntegracaoWebIss() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(USUARIO_INTEGRACAO_WEBISS_CLAIM))
                .map(Object::toString)
                .map(Boolean::parseBoolean)
                .orElse(Boolean.FALSE);
    }

    /**
     * Read by WebIssSecurityFilter; an empty result there leads to a 401 response.
     */
    public static Optional<String> getTenantIntegracaoWebIss() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_WEBISS_TENANT_CLAIM))
                .map(Object::toString);
    }

    /**
     * Optional form for callers that can go on without a token; getAccessToken is the variant that
     * throws.
     */
    public static Optional<AccessToken> getToken() {
        return getSecurityContext().map(KeycloakSecurityContext::getToken);
    }

    /**
     * Throws instead of returning null, so callers without a context get a validation error rather
     * than a NullPointerException later on.
     */
    public static AccessToken getAccessToken() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .orElseThrow(() -> new EloValidationException("Não foi possível obter o access token do usuário na requisição"));
    }

    /**
     * Prefers X-FORWARDED-FOR, returned unchanged, and falls back to the connection's remote
     * address only when that header is blank. With no request bound to the thread, it returns an
     * empty string. The cast assumes the attributes come from a servlet request.
     */
    private static String getRequestIP(RequestAttributes attributes) {
        if (Objects.isNull(attributes))
            return "";

        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) attributes;

        String remoteAddr = servletRequestAttributes.getRequest().getHeader("X-FORWARDED-FOR");
        if (StringUtils.isBlank(remoteAddr))
            return servletRequestAttributes.getRequest().getRemoteAddr();

        return remoteAddr;
    }

    public static String getRequestIP() {
        return getRequestIP(RequestContextHolder.getRequestAttributes());
    }

    /**
     * Casts whatever Authentication is in the Spring Security context. Another Authentication type
     * throws ClassCastException, while no authentication yields null.
     */
    public static KeycloakAuthenticationToken getAuthentication() {
        return (KeycloakAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
    }

    public static Optional<KeycloakSecurityContext> getSecurityContext() {
        /* Usa o contexto salvo nos atributos da requisição quando existir;
         * senão obtém a partir da account do token de autenticação. */
        Optional<KeycloakSecurityContext> requestSecurityContext = Optional
                .ofNullable(RequestContextHolder.getRequestAttributes())
                .map(requestAttributes -> (KeycloakSecurityContext) requestAttributes
                        .getAttribute(KeycloakSecurityContext.class.getName(), RequestAttributes.SCOPE_REQUEST));

        if (requestSecurityContext.isPresent()) {
            return requestSecurityContext;
        }

        // Fallback used when nothing was stored on the request; the result is empty when there is
        // no authentication.
        return Optional.ofNullable(getAuthentication()).map(token -> token.getAccount().getKeycloakSecurityContext());
    }

    /**
     * Combines getUserId and getUserAise, so a null from either one passes into the DTO.
     */
    public static UserSecurityDTO getUserSecurityDTO() {
        return new UserSecurityDTO(getUserId(), getUserAise());
    }

    public static String getPermissaoCadastrosGeo() {
        return getSecurityContext()
                .map(KeycloakSecurityContext::getToken)
                .map(AccessToken::getOtherClaims)
                .map(claims -> claims.get(INTEGRACAO_GEO_TIPOS_CADASTROS))
                .map(Object::toString)
                .orElse("");
    }

    /**
     * Splits on ";" and compares each piece exactly, with no trimming and case-sensitive. For
     * example, "IMOVEL;ECONOMICO" searched for "ECONOMICO" gives true, while "ECON" or "
     * ECONOMICO" gives false. A null permissoes throws NullPointerException.
     */
    public static Boolean getPermissaoByString(String permissoes, String permissaoAProcurar) {
        String[] listCadastrosPermitidos = permissoes.split(";");

        for (String cadastro : listCadastrosPermitidos) {
            if (cadastro.contentEquals(permissaoAProcurar)) {
                return true;
            }
        }

        return false;
    }
}
