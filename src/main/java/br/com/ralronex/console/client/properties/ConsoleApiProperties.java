package br.com.ralronex.console.client.properties;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public class ConsoleApiProperties {

    private final String url;

    public ConsoleApiProperties(KeycloakResolver keycloakResolver, String consoleUrl) {
        // A non-blank explicit URL wins. Otherwise the URL is derived from the auth server of
        // tenant OxyRalronex.
        this.url = StringUtils.isNotBlank(consoleUrl) ? consoleUrl : resolveUrl(keycloakResolver);
    }

    // Picks the console environment matching the auth server's environment
    private String resolveUrl(KeycloakResolver keycloakResolver) {
        String baseUrl = keycloakResolver.getKeycloakDeployment(Tenant.of("OxyRalronex")).getAuthServerBaseUrl();
        // ".oxy." is checked before ".qa.", so the first match picks the environment. Any host
        // without either marker falls through to dev.
        if (baseUrl.contains(".oxy.")) {
            return "https://console.oxy.vendor.example/console-api/";
        } else if (baseUrl.contains(".qa.")) {
            return "https://console.qa.vendor.example/console-api/";
        } else {
            return "https://console.dev.vendor.example/console-api/";
        }
    }

}
