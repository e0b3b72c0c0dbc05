/*
 * A mass indexer that installs a TenantAwareMonitor bound to the tenant current at construction
 * time. It must therefore be created on a thread where TenantContextHolder already holds the
 * intended tenant.
 */
package br.com.ralronex.tributos.config.hibernatesearch;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.search.batchindexing.impl.MassIndexerImpl;
import org.hibernate.search.spi.SearchIntegrator;

public class TributosMassIndexer extends MassIndexerImpl {

    protected TributosMassIndexer(SearchIntegrator searchIntegrator,
                                  SessionFactoryImplementor sessionFactory,
                                  Class<?>... entities) {
        super(searchIntegrator, sessionFactory, entities);
        progressMonitor(new TenantAwareMonitor(TenantContextHolder.getTenant()));
    }
}
