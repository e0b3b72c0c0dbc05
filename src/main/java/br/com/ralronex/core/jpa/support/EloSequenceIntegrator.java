/*
 * Hooks sequence filling into Hibernate's event pipeline while the session factory is built.
 * integrate creates two listeners that share one cache supplier, one in PERSIST mode and one in
 * MERGE mode, and puts them first on six event types. The supplier is handed on without being
 * called here.
 */
package br.com.ralronex.core.jpa.support;

import java.util.function.Supplier;

import org.hibernate.boot.Metadata;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * Registers {@link EloSequenceEventListener} ahead of Hibernate's persist, merge and save
 * listeners.
 */
public class EloSequenceIntegrator implements Integrator {

    private final Supplier<EloSequenceCache> cache;

    public EloSequenceIntegrator(Supplier<EloSequenceCache> cache) {
        this.cache = cache;
    }

    @Override
    public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
                          SessionFactoryServiceRegistry serviceRegistry) {
        EventListenerRegistry registry = serviceRegistry.getService(EventListenerRegistry.class);
        EloSequenceEventListener insert = new EloSequenceEventListener(cache, EloSequenceGenerator.Mode.PERSIST);
        EloSequenceEventListener update = new EloSequenceEventListener(cache, EloSequenceGenerator.Mode.MERGE);
        // Each listener instance is reused across several event types, so both modes see the same
        // cache supplier.
        registry.prependListeners(EventType.PERSIST, insert);
        registry.prependListeners(EventType.PERSIST_ONFLUSH, insert);
        // Merge events get the PERSIST-mode listener; MERGE mode is used only for SAVE_UPDATE and
        // UPDATE.
        registry.prependListeners(EventType.MERGE, insert);
        registry.prependListeners(EventType.SAVE, insert);
        registry.prependListeners(EventType.SAVE_UPDATE, update);
        registry.prependListeners(EventType.UPDATE, update);
    }

    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
        // nothing to release
    }
}
