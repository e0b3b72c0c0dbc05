/*
 * Active only when multitenant.enabled is "true". It turns on the multi-tenant and Feign client
 * support and adds tenant-aware beans: a startup runner, a Hibernate schema hook for newly created
 * tenant datasources, and two servlet filters, one replacing the tenant pre-auth filter and one
 * covering async dispatches. The runner works through the static TenantContextHolder, handling one
 * tenant at a time: it sets the tenant, calls EntidadeServiceImpl, then resets the holder.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.multitenant.EnableMultiTenant;
import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.config.MultiTenantProperties;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.filter.TenantPreAuthFilter;
import br.com.ralronex.tributos.security.AsyncTenantFilter;
import br.com.ralronex.tributos.security.PreAuthOverwriteFilter;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.servlet.DispatcherType;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;

@EnableMultiTenant
@EnableRalronexFeignClients
@Configuration
@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "true")
public class TributosMultiTenantConfiguration {

    /**
     * Created unless multitenant.database-initializer.enabled holds something other than "true".
     * Setting it to "false" skips the startup pass over the tenants.
     */
    @ConditionalOnProperty(name = "multitenant.database-initializer.enabled", matchIfMissing = true, havingValue = "true")
    @Bean
    public DatabaseInitializer databaseInitializer(
        final TenantClient tenantClient,
        final EntidadeServiceImpl entidadeService
    ) {
        return new DatabaseInitializer(tenantClient, entidadeService);
    }

    /**
     * As an ApplicationRunner it is invoked once, after the context has started. It walks every
     * tenant returned by TenantClient and calls getEntidadePrincipal for each active one.
     */
    @RequiredArgsConstructor
    @Slf4j
    public static class DatabaseInitializer implements ApplicationRunner {

        private final TenantClient tenantClient;
        private final EntidadeServiceImpl entidadeService;

        @Async
        @Override
        public void run(final ApplicationArguments args) {
            log.info("Inicializando banco de dados dos tenants");
            // Fetched once. An exception here ends the whole pass, because only the per-tenant
            // call is wrapped in try.
            final List<Tenant> tenants = tenantClient.getAllTenants();
            tenants.stream().forEach(tenant -> {
                // Inactive tenants are skipped before the holder is touched, so no reset is needed
                // for them.
                if (!tenant.isAtivo()) {
                    log.info("Ignorando inicialização do tenant {} pois está inativo.", tenant.getId());
                    return;
                }

                log.info("Inicializando banco de dados do tenant [{}]: url: {} user: {}", tenant.getId(), tenant.getDatabaseUrl(), tenant.getDatabaseUser());
                // The tenant must be in the holder before the service call, so that tenant-bound
                // code inside getEntidadePrincipal works against this tenant.
                TenantContextHolder.setTenant(tenant);
                try {
                    // The return value is ignored; only whether the call completes for this tenant
                    // matters.
                    entidadeService.getEntidadePrincipal();
                } catch (final Exception ex) {
                    // The error is logged and the loop moves to the next tenant, so one failing
                    // database does not stop the others.
                    log.error("Erro ao inicializar o banco de dados do tenant {}", tenant.getId(), ex);
                } finally {
                    // Resetting in finally, even after an exception, keeps this tenant from
                    // leaking into the next iteration or into later work on the same thread.
                    TenantContextHolder.resetTenant();
                }
            });
            log.info("Banco de dados inicializado");
        }

    }

    /** The entity tables of each new tenant pool (spring.jpa.hibernate.ddl-auto: update). */
    @Bean
    public HibernateSchemaAfterCreateDatasource hibernateSchemaAfterCreateDatasource() {
        return new HibernateSchemaAfterCreateDatasource();
    }

    /**
     * Replaces the tenant resolution filter registered by the multi-tenant configuration (same bean
     * name, so this definition overrides it; same order, before the security chain) with the
     * variant that resolves the tenant of Pix webhooks from the host header.
     */
    @Bean
    public FilterRegistrationBean<TenantPreAuthFilter> tenantPreAuthFilterFilterRegistrationBean(final TenantClient tenantClient,
            final ObjectMapper objectMapper, final MultiTenantProperties multiTenantProperties) {
        // PreAuthOverwriteFilter gets the tenant client, the ObjectMapper and the whitelist from
        // MultiTenantProperties. The registration is still typed as TenantPreAuthFilter so it
        // keeps the replaced bean's type.
        final FilterRegistrationBean<TenantPreAuthFilter> registrationBean = new FilterRegistrationBean<>(
                new PreAuthOverwriteFilter(tenantClient, objectMapper, multiTenantProperties.getWhitelist()));
        registrationBean.setEnabled(true);
        // SecurityWebFiltersOrder.FIRST belongs to the reactive security package. Only its int
        // value, the lowest possible, is used here, so this servlet filter sorts ahead of other
        // ordered filters.
        registrationBean.setOrder(SecurityWebFiltersOrder.FIRST.getOrder());
        return registrationBean;
    }

    @Bean
    public FilterRegistrationBean<AsyncTenantFilter> asyncTenantFilter(final TenantClient tenantClient) {
        final AsyncTenantFilter filter = new AsyncTenantFilter(tenantClient);
        final FilterRegistrationBean<AsyncTenantFilter> registrationBean = new FilterRegistrationBean<>(filter);
        registrationBean.setEnabled(true);
        // Limited to ASYNC dispatches, so the filter runs when a request is dispatched again after
        // asynchronous processing, not on the initial REQUEST dispatch.
        registrationBean.setDispatcherTypes(DispatcherType.ASYNC);
        // Shares the lowest order value with the pre-auth filter. Among filters with equal order
        // the relative position is not set by this value.
        registrationBean.setOrder(SecurityWebFiltersOrder.FIRST.getOrder());
        return registrationBean;
    }

}
