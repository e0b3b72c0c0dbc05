/*
 * Keeps one WebISS request-settings object per tenant in a static synchronized map that every
 * instance of this service shares. getCachedParam finds the current tenant's entry, and on a miss
 * it builds one from three general settings of the tax module and stores it.
 * removeCachedParameters drops the current tenant's entry, so the next lookup rebuilds it from
 * parametroGeralService and picks up changed settings.
 */
package br.com.ralronex.tributos.service.integracaowebiss;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.multitenant.filter.TenantContextHolder.getCurrentTenantId;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CODIGO_AUTORIZACAO_WEBISS;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.EMPRESA_ISS;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.ENDERECO_INTEGRACAO_WEB_ISS;

import br.com.ralronex.tributos.dto.integracaowebiss.ConsultaWebIssRequestParam;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ConsultaWebIssRequestParamCacheService {

    /**
     * The map is static, so entries live as long as the class and are shared across tenants by
     * key. Synchronization covers each single map call, not the get-then-add sequence in
     * getCachedParam.
     */
    private static final Map<String, ConsultaWebIssRequestParam> REQUEST_PARAM_CACHED = Collections.synchronizedMap(new HashMap<>());
    private final ParametroGeralService parametroGeralService;

    public boolean usaConsultaWebIss() {
        ConsultaWebIssRequestParam requestParam = getCachedParam();
        return requestParam.usaWebIss();
    }

    public ConsultaWebIssRequestParam getCachedParam() {
        // The tenant id comes from the thread-bound tenant context, so the cache key follows
        // whichever tenant the current request runs for.
        String tenant = getCurrentTenantId();
        ConsultaWebIssRequestParam cached = get(tenant);
        return cached != null ? cached : add(tenant);
    }

    private ConsultaWebIssRequestParam buildRequestParam() {
        // All three values are read as strings under the tax module; the settings object decides
        // from them whether WebISS is in use.
        String auth = parametroGeralService.getParamValueAsString(CODIGO_AUTORIZACAO_WEBISS, MODULO_TRIBUTARIO.getValue());
        String enderecoIntegracao = parametroGeralService.getParamValueAsString(ENDERECO_INTEGRACAO_WEB_ISS, MODULO_TRIBUTARIO.getValue());
        String empresaIss = parametroGeralService.getParamValueAsString(EMPRESA_ISS, MODULO_TRIBUTARIO.getValue());

        return ConsultaWebIssRequestParam.builder()
                .enderecoIntegracao(enderecoIntegracao)
                .empresaIss(empresaIss)
                .codigoAutorizacao(auth)
                .build();
    }

    private ConsultaWebIssRequestParam add(String tenant) {
        ConsultaWebIssRequestParam requestParam = buildRequestParam();
        // If two threads miss at once, putIfAbsent keeps the entry stored first, but each caller
        // still returns the object it built itself.
        REQUEST_PARAM_CACHED.putIfAbsent(tenant, requestParam);
        return requestParam;
    }

    private ConsultaWebIssRequestParam get(String tenant) {
        return REQUEST_PARAM_CACHED.get(tenant);
    }

    public void removeCachedParameters() {
        REQUEST_PARAM_CACHED.remove(getCurrentTenantId());
    }

    public boolean hasCachedParameters(String tenant) {
        // A null default makes getOrDefault act like get, so this is true only when an entry
        // exists for the given tenant.
        return REQUEST_PARAM_CACHED.getOrDefault(tenant, null) != null;
    }
}
