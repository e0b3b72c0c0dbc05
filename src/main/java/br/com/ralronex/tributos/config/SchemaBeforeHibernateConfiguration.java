package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.DatabaseSchemaInitializer;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.orm.jpa.EntityManagerFactoryDependsOnPostProcessor;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Single tenant: runs schema-postgresql.sql on the data source before Hibernate's schema update, as the multitenant
 * DatabaseSchemaInitializer does on every new tenant pool. Hibernate's update needs what the script makes (the table
 * certificado, the legacy key of the register tables that Hibernate's foreign keys reference); spring.sql.init runs
 * the script again after Hibernate, for what needs Hibernate's tables.
 */
@Configuration
@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
public class SchemaBeforeHibernateConfiguration {

    @Bean
    public static EntityManagerFactoryDependsOnPostProcessor schemaBeforeHibernateDependency() {
        return new EntityManagerFactoryDependsOnPostProcessor("schemaBeforeHibernate");
    }

    @Bean
    public DatabaseSchemaInitializer schemaBeforeHibernate(JpaProperties jpaProperties, DataSource dataSource) {
        DatabaseSchemaInitializer initializer = new DatabaseSchemaInitializer(jpaProperties);
        initializer.process(dataSource);
        return initializer;
    }
}
