package br.com.ralronex.core.config;

import org.springframework.context.annotation.Configuration;

/**
 * Database migrations. They run through Spring Boot's Liquibase support, driven by the
 * spring.liquibase settings (and, per tenant, by the multitenant Liquibase hook).
 */
@Configuration
public class LiquibaseConfiguration {
}
