package br.com.ralronex.tributos.security;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.keycloak.adapters.springsecurity.KeycloakConfiguration;
import org.keycloak.adapters.springsecurity.config.KeycloakWebSecurityConfigurerAdapter;
import org.keycloak.adapters.springsecurity.filter.KeycloakAuthenticationProcessingFilter;
import org.keycloak.adapters.springsecurity.filter.KeycloakPreAuthActionsFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;

/**
 * Web security of the REST API: every request needs a Keycloak bearer token of the tenant's realm
 * (resolved per request by the keycloakConfigResolver bean of {@link br.com.ralronex.tributos.security.KeycloakConfiguration}),
 * with no HTTP session. Open are only the token relay used by the API documentation (/auth/**), the
 * documentation itself, the banks' Pix webhooks (they carry no user token) and the error page.
 * The calls received from partners are audited, and after authentication the integration filters
 * confine each partner's token to its own paths.
 *
 * <p>The tenant filters are not placed here: with multitenant.enabled the multi-tenant configuration
 * registers the tenant resolution as the first servlet filter (before this chain, which the realm
 * resolver needs) and the tenant permission check as a servlet filter after this chain.</p>
 */
@KeycloakConfiguration
public class KeycloakSecurityConfiguration extends KeycloakWebSecurityConfigurerAdapter {

    private final ObjectMapper objectMapper;
    private final ServicoExternoAuditoriaWrapper auditoriaWrapper;

    public KeycloakSecurityConfiguration(ObjectMapper objectMapper, ServicoExternoAuditoriaWrapper auditoriaWrapper) {
        this.objectMapper = objectMapper;
        this.auditoriaWrapper = auditoriaWrapper;
    }

    /**
     * Authenticates the Keycloak tokens. Roles are read from the token itself (realm_access), not
     * from granted authorities, so no authority mapping is applied.
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) {
        auth.authenticationProvider(keycloakAuthenticationProvider());
    }

    /** Bearer-only API: nothing is kept in an HTTP session. */
    @Bean
    @Override
    protected SessionAuthenticationStrategy sessionAuthenticationStrategy() {
        return new NullAuthenticatedSessionStrategy();
    }

    /**
     * Pix webhooks called by the banks (GET validates the URL, POST delivers payments; "/webhook/**" also matches
     * "/webhook" itself) carry no user token: they pass outside the security filters, so the code they run sees no
     * authentication at all rather than an anonymous one (SecurityUtils reads only Keycloak authentications).
     */
    @Override
    public void configure(WebSecurity web) {
        web.ignoring().antMatchers("/api/integracao-boleto/*/webhook/**");
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        super.configure(http);
        // Tokens travel in the Authorization header, never in cookies, so there is nothing for CSRF
        // to protect.
        http.csrf().disable()
            .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
            .and()
            .authorizeRequests()
            // Token relay for the Swagger UI: called before the caller has a token.
            .antMatchers("/auth/**").permitAll()
            .antMatchers("/swagger-ui.html", "/swagger-ui/**", "/swagger-resources/**", "/v2/api-docs", "/v3/api-docs/**").permitAll()
            .antMatchers("/error").permitAll()
            .anyRequest().authenticated()
            .and()
            // Runs before Keycloak's filters, so partner calls refused by Keycloak or by the filters
            // below are audited with their status too.
            .addFilterBefore(new AuditoriaIntegracaoRecebidaFilter(auditoriaWrapper), KeycloakPreAuthActionsFilter.class)
            // They read the token of the authenticated request, so they run after Keycloak's filter.
            .addFilterAfter(new GeoSecurityFilter(objectMapper), KeycloakAuthenticationProcessingFilter.class)
            .addFilterAfter(new WebIssSecurityFilter(objectMapper), GeoSecurityFilter.class)
            .addFilterAfter(new FintelSgoSecurityFilter(objectMapper), WebIssSecurityFilter.class)
            .addFilterAfter(new IntegracaoNovoRequerimentoSecurityFilter(objectMapper), FintelSgoSecurityFilter.class)
            .addFilterAfter(new IntegracaoProcuradoriaSecurityFilter(objectMapper), IntegracaoNovoRequerimentoSecurityFilter.class)
            .addFilterAfter(new AgendamentoArquivoExportacaoSecurityFilter(objectMapper), IntegracaoProcuradoriaSecurityFilter.class);
    }
}
