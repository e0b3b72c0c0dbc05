/*
 * Holds the console API base URL and the configured cloud provider. The URL is the given console
 * URL when it has text; otherwise it is derived from the auth server base URL of the fixed
 * tenant's Keycloak deployment.
 */
package br.com.ralronex.console.client.properties;

import br.com.ralronex.console.dto.CloudProvider;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;

@Getter
public class ConsoleApiProperties {

    private final String url;

    /**
     * Falls back to AWS when the property is unset.
     */
    @Value("${ralronex.cloud.provider:AWS}")
    private CloudProvider cloudProvider;

    public ConsoleApiProperties(KeycloakResolver keycloakResolver, String consoleUrl) {
        // A null, empty or whitespace-only consoleUrl, such as "  ", triggers resolution.
        this.url = StringUtils.isNotBlank(consoleUrl) ? consoleUrl : resolveUrl(keycloakResolver);
    }

    // Picks the console environment from the auth server base URL, falling back to dev
    private String resolveUrl(KeycloakResolver keycloakResolver) {

        var kcdeploy = keycloakResolver.getKeycloakDeployment(Tenant.of("OxyRalronex"));
        var baseUrl = kcdeploy.getAuthServerBaseUrl();

        // The oxy check runs before qa, so a base URL containing both markers maps to oxy.
        if (baseUrl.contains(".oxy.")) return "https://console.oxy.acme.example/console-api/";

        if (baseUrl.contains(".qa.")) return "https://console.qa.acme.example/console-api/";

        return "https://console.dev.acme.example/console-api/";
    }

}
