/*
 * A mass indexer factory that builds a new TributosMassIndexer on every call, passing on the
 * search integrator and session factory it is given.
 */
package br.com.ralronex.tributos.config.hibernatesearch;

import java.util.Properties;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.search.MassIndexer;
import org.hibernate.search.batchindexing.spi.MassIndexerFactory;
import org.hibernate.search.spi.SearchIntegrator;

public class TributosMassIndexerFactory implements MassIndexerFactory {

    private static final Class<?>[] OBJECT_ARRAY = new Class<?>[]{Object.class};

    /**
     * No settings are read, so the properties passed here have no effect.
     */
    public void initialize(Properties properties) {
    }

    public MassIndexer createMassIndexer(SearchIntegrator searchIntegrator,
                                         SessionFactoryImplementor sessionFactory,
                                         Class<?>... entities) {
        // An empty class list is replaced by {Object.class}: createMassIndexer(si, sf) builds the
        // same indexer as createMassIndexer(si, sf, Object.class).
        Class<?>[] types = entities.length == 0 ? OBJECT_ARRAY : entities;
        return new TributosMassIndexer(searchIntegrator, sessionFactory, types);
    }
}
