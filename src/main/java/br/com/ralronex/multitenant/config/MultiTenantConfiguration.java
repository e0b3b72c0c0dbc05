/*
 * Builds the multitenant beans: a DataSource created by TenantDatasource.createReadWrite from
 * whichever TenantResolver bean exists, two servlet filter registrations, a schema initializer and
 * a task decorator. A property picks one of two TenantResolver beans. The default-datasource
 * resolver and both filters all take the TenantClient bean, so they go through the same client.
 * The two filters are ordered by numbers taken from Spring Security's web filter order values, so
 * the pre-auth filter runs before the permission filter.
 */
package br.com.ralronex.multitenant.config;

import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.datasource.TenantDatasource;
import br.com.ralronex.multitenant.filter.TenantCheckPermissionFilter;
import br.com.ralronex.multitenant.filter.TenantPreAuthFilter;
import br.com.ralronex.multitenant.hibernate.TenantResolver;
import br.com.ralronex.multitenant.hibernate.TenantResolverDefaultDatasource;
import br.com.ralronex.multitenant.hook.DatabaseSchemaInitializer;
import br.com.ralronex.multitenant.hook.TenantAfterCreateDataSource;
import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;

/**
 * Every bean here exists only when multitenant.enabled is exactly "true".
 */
@Configuration
@EnableConfigurationProperties(MultiTenantProperties.class)
@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "true")
public class MultiTenantConfiguration {

    private final Logger log = LoggerFactory.getLogger(MultiTenantConfiguration.class);

    @PostConstruct
    public void postConstruct() {
        log.info("Iniciando configuração do multitenant ...");
    }

    /**
     * The hook lists and the MeterRegistry are wrapped in Optional, so this bean is still created
     * when no hook or registry beans exist. The application name falls back to an empty string
     * when spring.application.name is unset.
     */
    @Bean
    public DataSource dataSource(TenantResolver tenantResolver, Optional<List<TenantAfterCreateDataSource>> listAfterCreateHook,
                                 Optional<List<TenantAfterRegisterDataSource>> listAfterRegisterHook,
                                 Optional<MeterRegistry> meterRegistry,
                                 @Value("${spring.application.name:}") String applicationName) {
        log.info("Configurando o tenant datasource ...");
        // The pools get a Micrometer tracker when a MeterRegistry bean exists.
        return TenantDatasource.createReadWrite(tenantResolver, listAfterCreateHook, listAfterRegisterHook, meterRegistry, applicationName);
    }

    /**
     * Exactly one of the two resolvers is created. When the property is absent, this plain
     * resolver is used.
     */
    @Bean
    @ConditionalOnProperty(name = "multitenant.datasource-default.enabled", havingValue = "false", matchIfMissing = true)
    public TenantResolver tenantResolver() {
        log.info("Configurando o tenantResolver");
        return new TenantResolver();
    }

    /**
     * This resolver needs a TenantClient bean to start. When the property is "true", the plain
     * resolver's condition fails, so only this one is registered.
     */
    @Bean
    @ConditionalOnProperty(name = "multitenant.datasource-default.enabled", havingValue = "true")
    public TenantResolver tenantResolverDefaultDataSource(TenantClient tenantClient) {
        log.info("Configurando o tenantResolver com suporte a Datasource default");
        return new TenantResolverDefaultDatasource(tenantClient);
    }

    @Bean
    public FilterRegistrationBean<TenantPreAuthFilter> tenantPreAuthFilterFilterRegistrationBean(TenantClient tenantClient, ObjectMapper objectMapper, MultiTenantProperties multiTenantProperties) {
        FilterRegistrationBean<TenantPreAuthFilter> registrationBean = new FilterRegistrationBean<>();
        // The whitelist is read from MultiTenantProperties once, when this bean is created. The
        // filter is built with new here rather than injected, so it gets its collaborators only
        // through this constructor.
        registrationBean.setFilter(new TenantPreAuthFilter(tenantClient, objectMapper, multiTenantProperties.getWhitelist()));
        registrationBean.setEnabled(true);
        // Only the numeric value of these order constants is used. The pre-auth filter gets the
        // lowest order of the two, so it runs before the permission filter.
        registrationBean.setOrder(SecurityWebFiltersOrder.FIRST.getOrder());
        return registrationBean;
    }

    @Bean
    public FilterRegistrationBean<TenantCheckPermissionFilter> tenantCheckPermissionFilterFilterRegistrationBean(TenantClient tenantClient) {
        FilterRegistrationBean<TenantCheckPermissionFilter> registrationBean = new FilterRegistrationBean<>();
        // Unlike the pre-auth filter, this one gets only the TenantClient and no whitelist or
        // ObjectMapper.
        registrationBean.setFilter(new TenantCheckPermissionFilter(tenantClient));
        registrationBean.setEnabled(true);
        // Ordered one step after the AUTHORIZATION value, which places it after the pre-auth
        // filter.
        registrationBean.setOrder(SecurityWebFiltersOrder.AUTHORIZATION.getOrder() + 1);
        return registrationBean;
    }


    /**
     * The initializer is given Spring Boot's JpaProperties, so it sees the spring.jpa.* settings
     * bound from the application configuration.
     */
    @Bean
    public DatabaseSchemaInitializer dataSourceInitializer(JpaProperties jpaProperties) {
        return new DatabaseSchemaInitializer(jpaProperties);
    }

    /**
     * The decorator is only exposed as a bean. Nothing in this class attaches it to an executor,
     * so that is left to whoever injects it.
     */
    @Bean
    public MultitenantTaskDecorator multitenantTaskDecorator() {
        return new MultitenantTaskDecorator();
    }
}
