/*
 * Builds the KeycloakResolver from a configuration file whose ${...} placeholders are filled from
 * the Spring environment. It hands that resolver lazily to the TenantKeycloakConfigResolver bean.
 * It also turns off automatic servlet registration for two Keycloak filter beans. The resolver is
 * built once, while the context starts, so a missing file or an unresolved placeholder stops
 * startup.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.keycloakmultirealm.resolver.TenantKeycloak;
import br.com.ralronex.keycloakmultirealm.resolver.TenantKeycloakConfigResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.keycloak.adapters.springsecurity.filter.KeycloakAuthenticationProcessingFilter;
import org.keycloak.adapters.springsecurity.filter.KeycloakPreAuthActionsFilter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.util.FileCopyUtils;

@Configuration
public class KeycloakConfiguration {

    @Bean
    public KeycloakResolver keycloakResolver(@Value("${keycloak.configurationFile}") Resource keycloakConfigurationFile,
                                             Environment environment) throws IOException {
        // Reads the whole file into memory as UTF-8 text, so the placeholders can be replaced as a
        // string before the bytes are passed on.
        String configuration = new String(FileCopyUtils.copyToByteArray(keycloakConfigurationFile.getInputStream()), StandardCharsets.UTF_8);
        // ${...} placeholders in the file (server address, client secret) take the application's
        // settings; one without a setting or default fails startup.
        return new TenantKeycloak(environment.resolveRequiredPlaceholders(configuration).getBytes(StandardCharsets.UTF_8));
    }

    @Bean
    public TenantKeycloakConfigResolver keycloakConfigResolver(@Lazy KeycloakResolver keycloakResolver) {
        return new TenantKeycloakConfigResolver(keycloakResolver);
    }

    @Bean
    public FilterRegistrationBean<KeycloakAuthenticationProcessingFilter> keycloakAuthenticationProcessingFilterRegistrationBean(KeycloakAuthenticationProcessingFilter filter) {
        FilterRegistrationBean<KeycloakAuthenticationProcessingFilter> registrationBean = new FilterRegistrationBean<>(filter);
        // With registration disabled, Spring Boot does not add this filter bean to the servlet
        // container as a standalone filter. The bean itself still exists, so other configuration
        // can still use it.
        registrationBean.setEnabled(false);
        return registrationBean;
    }

    @Bean
    public FilterRegistrationBean<KeycloakPreAuthActionsFilter> disableKeycloakPreAuthActionsFilter(KeycloakPreAuthActionsFilter filter) {
        final FilterRegistrationBean<KeycloakPreAuthActionsFilter> registrationBean = new FilterRegistrationBean<>(filter);
        // Same as the registration above, for the pre-auth actions filter.
        registrationBean.setEnabled(false);
        return registrationBean;
    }

}
