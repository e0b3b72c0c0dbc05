package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterCreateDataSource;

import java.util.EnumSet;
import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.hibernate.tool.schema.TargetType;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Multi-tenant mode: the entity tables of each tenant's database. With no tenant at start the tenant data source has
 * no connection, so Hibernate can neither read the database's metadata nor make the schema then; the schema action
 * of spring.jpa.hibernate.ddl-auto (update) runs instead on each new tenant pool, first of the pool hooks, before
 * DatabaseSchemaInitializer runs schema-postgresql.sql on it.
 */
@Slf4j
@Order(Ordered.HIGHEST_PRECEDENCE)
public class HibernateSchemaAfterCreateDatasource implements TenantAfterCreateDataSource, HibernatePropertiesCustomizer {

    /** The entity mapping of the session factory, kept by {@link MetadataIntegrator}. */
    private static volatile Metadata metadata;

    private static volatile Object dialect;

    private boolean update;

    @Override
    public void customize(final Map<String, Object> hibernateProperties) {
        if (hibernateProperties.containsKey(AvailableSettings.HBM2DDL_AUTO)) {
            update = "update".equals(hibernateProperties.remove(AvailableSettings.HBM2DDL_AUTO));
        }
        hibernateProperties.put("hibernate.temp.use_jdbc_metadata_defaults", false);
    }

    @Override
    public DataSource process(final DataSource dataSource) {
        if (!update || metadata == null) {
            return dataSource;
        }
        log.info("Atualizando as tabelas das entidades no banco de dados do tenant");
        final StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
                .applySetting(AvailableSettings.DIALECT, dialect)
                .applySetting(AvailableSettings.HBM2DDL_CREATE_NAMESPACES, true)
                .applySetting(AvailableSettings.DATASOURCE, dataSource)
                .build();
        try {
            new SchemaUpdate().execute(EnumSet.of(TargetType.DATABASE), metadata, registry);
        } finally {
            StandardServiceRegistryBuilder.destroy(registry);
        }
        return dataSource;
    }

    /** Keeps the mapping of the session factory being built (registered in META-INF/services). */
    public static class MetadataIntegrator implements Integrator {

        @Override
        public void integrate(final Metadata built, final SessionFactoryImplementor sessionFactory,
                              final SessionFactoryServiceRegistry serviceRegistry) {
            metadata = built;
            dialect = sessionFactory.getProperties().get(AvailableSettings.DIALECT);
        }

        @Override
        public void disintegrate(final SessionFactoryImplementor sessionFactory,
                                 final SessionFactoryServiceRegistry serviceRegistry) {
            // the mapping stays: it is the same for every session factory of the program
        }
    }
}
