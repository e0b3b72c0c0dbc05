package br.com.ralronex.multitenant;

import br.com.ralronex.multitenant.config.MultiTenantClientConfiguration;
import br.com.ralronex.multitenant.config.MultiTenantConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Liga o multi-tenant: client de tenants do console, datasource por tenant e filtros de resolução do tenant.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({MultiTenantClientConfiguration.class, MultiTenantConfiguration.class})
public @interface EnableMultiTenant {
}
