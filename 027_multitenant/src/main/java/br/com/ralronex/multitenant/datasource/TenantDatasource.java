/*
 * Routes each JDBC connection request to a connection pool dedicated to the tenant the resolver
 * currently reports, and builds that pool on first use. A new pool goes through four steps in
 * order: it is created under a lock, passed through the after-create hooks, stored in the cache,
 * then passed through the after-register hooks. A hook failure closes the pool and surfaces as a
 * TenantHookException. When no tenant is set, connection requests yield null instead of a
 * connection.
 */
package br.com.ralronex.multitenant.datasource;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.hibernate.TenantResolver;
import br.com.ralronex.multitenant.hook.HookException;
import br.com.ralronex.multitenant.hook.TenantAfterCreateDataSource;
import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.multitenant.hook.TenantHookException;

import com.google.common.annotations.VisibleForTesting;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.metrics.micrometer.MicrometerMetricsTrackerFactory;

import io.micrometer.core.instrument.MeterRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.jdbc.datasource.AbstractDataSource;

public class TenantDatasource extends AbstractDataSource {

    /**
     * Static, so every instance shares it: building a pool for any tenant in any TenantDatasource
     * waits on this one monitor, while lookups of pools already cached never take it.
     */
    private static final Object LOCK_TENANT = new Object();
    /**
     * Lookups depend on Tenant's equals and hashCode. An entry is removed only when an
     * after-register hook fails; otherwise each tenant keeps its pool.
     */
    private final Map<Tenant, HikariDataSource> cache = new ConcurrentHashMap<>();
    private final Logger log = LoggerFactory.getLogger(TenantDatasource.class);
    private final TenantResolver tenantResolver;
    private final Optional<List<TenantAfterCreateDataSource>> hooks;
    private final Optional<List<TenantAfterRegisterDataSource>> hooksAfterRegister;

    private Optional<MeterRegistry> registry;

    public TenantDatasource(TenantResolver tenantResolver, Optional<List<TenantAfterCreateDataSource>> hooks,
                            Optional<List<TenantAfterRegisterDataSource>> hooksAfterRegister,
                            Optional<MeterRegistry> registry) {
        this.tenantResolver = tenantResolver;
        this.hooks = hooks;
        this.hooksAfterRegister = hooksAfterRegister;
        this.registry = registry;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return maybeGetConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Connections come only from pools built with the tenant's own stored credentials, so this
        // variant always throws.
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Returns null rather than throwing when resolveFromTenant finds no tenant, so callers of
     * getConnection must handle a null connection.
     */
    protected Connection maybeGetConnection() throws SQLException {
        DataSource dataSource = resolveFromTenant();
        if (dataSource == null) {
            return null;
        }
        return dataSource.getConnection();
    }

    /**
     * Double-checked lookup: the first get skips the lock for tenants already cached, and the
     * second, inside the lock, stops two threads that both missed from building two pools for the
     * same tenant.
     */
    protected DataSource resolveFromTenant() {
        if (!tenantResolver.hasTenant()) {
            log.warn("Ignorando criação do DataSource pois nenhum Tenant está definido.");
            return null;
        }

        Tenant tenant = tenantResolver.getTenant();
        HikariDataSource value = cache.get(tenant);
        if (value == null) {
            synchronized (LOCK_TENANT) {
                value = cache.get(tenant);
                if (value == null) {
                    log.info("Registrando novo datasource para o tenant [{}] ", tenant);
                    // After-create hooks run before the put, so a pool whose hook fails is closed
                    // and never becomes visible. After-register hooks run after the put, so they
                    // see a pool that other threads can already fetch.
                    value = createDataSource(tenant);
                    fireHooks(tenant, value);
                    cache.put(tenant, value);
                    fireHooksAfterRegister(tenant, value);
                }
            }
        }

        return value;
    }

    /**
     * Runs the hooks in list order and stops at the first HookException; an empty Optional means
     * no hooks run.
     */
    private void fireHooksAfterRegister(Tenant tenant, HikariDataSource value) {
        try {
            if (hooksAfterRegister.isPresent()) {
                for (TenantAfterRegisterDataSource hook : hooksAfterRegister.get()) {
                    log.debug("Processando hook after register {} ", hook.getClass().getSimpleName());
                    hook.process(value);
                }
            }
        } catch (HookException ex) {
            String mensagem = String.format("Falha ao processar hook [%s] do tenant [%s]. => %s",
                    ex.getHook().getSimpleName(), tenant.getId(), ex.getMessage());
            log.error(mensagem, ex);
            // The pool is removed from the cache and closed so its connections are released before
            // the failure propagates, and the next request tries again.
            cache.remove(tenant, value);
            value.close();
            throw new TenantHookException(mensagem, ex);
        }
    }

    /**
     * The pool was never cached at this point, so closing it is all the cleanup needed before
     * rethrowing.
     */
    private void fireHooks(Tenant tenant, HikariDataSource value) {
        try {
            if (hooks.isPresent()) {
                for (TenantAfterCreateDataSource hook : hooks.get()) {
                    log.debug("Processando hook {} ", hook.getClass().getSimpleName());
                    hook.process(value);
                }
            }
        } catch (HookException ex) {
            String mensagem = String.format("Falha ao processar hook [%s] do tenant [%s]. => %s",
                    ex.getHook().getSimpleName(), tenant.getId(), ex.getMessage());
            log.error(mensagem, ex);
            value.close();
            throw new TenantHookException(mensagem, ex);
        }
    }

    /**
     * Builds a pool from the tenant's URL and credentials without touching the cache or running
     * hooks. For tenant id t1 and pool size 10, the pool is named "ConnectionPool[ t1 ]" and holds
     * at most 10 connections. Metrics are tracked only when a MeterRegistry was supplied.
     */
    public HikariDataSource createDataSource(Tenant tenant) {
        HikariDataSource hikariDatasource = DataSourceBuilder.create()
                .type(HikariDataSource.class)
                .url(tenant.getDatabaseUrl())
                .username(tenant.getDatabaseUser())
                .password(tenant.getDatabasePassword())
                .build();

        hikariDatasource.setRegisterMbeans(Boolean.TRUE);
        hikariDatasource.setPoolName(String.format("ConnectionPool[ %s ]", tenant.getId()));
        hikariDatasource.setMaximumPoolSize(tenant.getPoolSize());
        registry.ifPresent(value -> hikariDatasource.setMetricsTrackerFactory(new MicrometerMetricsTrackerFactory(value)));
        return hikariDatasource;
    }

    @VisibleForTesting
    protected Boolean existsOnCache(Tenant tenant) {
        return cache.containsKey(tenant);
    }

    @VisibleForTesting
    protected Integer countCacheItems() {
        return cache.size();
    }
}
