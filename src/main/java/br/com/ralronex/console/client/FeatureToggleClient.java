package br.com.ralronex.console.client;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Reads the feature toggles that the console keeps per tenant and module. Shares the console-api
 * base URL and authentication configuration with the other console clients.
 */
@FeignClient(
        name = "console-feature-toggles",
        url = "${ralronex.console-api:http://localhost:8888}/api/feature-toggles",
        configuration = ConsoleAuthenticationConfiguration.class
)
public interface FeatureToggleClient {

    /**
     * Whether the feature is switched on for the tenant in the module. The console answers with a
     * JSON boolean.
     */
    @GetMapping("/tenant/{tenant}/modulo/{modulo}/feature/{feature}")
    Boolean isFeatureEnabled(@PathVariable("tenant") String tenant,
                             @PathVariable("modulo") Modulo modulo,
                             @PathVariable("feature") String feature);

    /**
     * Same as {@link #isFeatureEnabled} for the tenant of the current thread. Toggles are kept per
     * tenant, so with no tenant on the thread nothing is switched on and the console is not asked.
     * A null answer also counts as switched off.
     */
    default boolean isFeatureEnabledByTenant(Modulo modulo, String feature) {
        return TenantContextHolder.getTenantId()
                .map(tenant -> Boolean.TRUE.equals(isFeatureEnabled(tenant, modulo, feature)))
                .orElse(false);
    }
}
