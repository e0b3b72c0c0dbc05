/*
 * Connects Hibernate's persist, merge and saveOrUpdate events to EloSequenceGenerator.apply, so
 * that null @EloSequence fields are filled while the event is handled. Each event is narrowed to
 * the entity object and its session. The persist path skips instances the session already tracks,
 * and the merge path always forwards. saveOrUpdate takes one of those two paths, chosen by the
 * mode given when the listener was built. The cache is fetched from the supplier on every call,
 * never held directly.
 */
package br.com.ralronex.core.jpa.support;

import java.util.Map;
import java.util.function.Supplier;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.MergeEvent;
import org.hibernate.event.spi.MergeEventListener;
import org.hibernate.event.spi.PersistEvent;
import org.hibernate.event.spi.PersistEventListener;
import org.hibernate.event.spi.SaveOrUpdateEvent;
import org.hibernate.event.spi.SaveOrUpdateEventListener;

/**
 * Hibernate listener, placed before Hibernate's own persist/merge/save listeners, that fills the
 * {@code @EloSequence} fields of an entity before Hibernate checks its id.
 * <ul>
 * <li>persist (and save): entities that are not yet in the persistence context get every null
 * sequence field filled;</li>
 * <li>merge (and saveOrUpdate/update): see {@link EloSequenceGenerator#apply}.</li>
 * </ul>
 */
public class EloSequenceEventListener implements PersistEventListener, MergeEventListener, SaveOrUpdateEventListener {

    private static final long serialVersionUID = 1L;

    /**
     * Resolved through get() on each event rather than at construction; transient, so it is left
     * out when the listener is serialized.
     */
    private final transient Supplier<EloSequenceCache> cache;

    /**
     * Only PERSIST sends saveOrUpdate events down the persist path; MERGE or EXPLICIT send them
     * down the merge path.
     */
    private final EloSequenceGenerator.Mode saveOrUpdateMode;

    EloSequenceEventListener(Supplier<EloSequenceCache> cache, EloSequenceGenerator.Mode saveOrUpdateMode) {
        this.cache = cache;
        this.saveOrUpdateMode = saveOrUpdateMode;
    }

    @Override
    public void onPersist(PersistEvent event) throws HibernateException {
        persist(event.getObject(), event.getSession());
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onPersist(PersistEvent event, Map createdAlready) throws HibernateException {
        // Same handling as the single-argument overload; the createdAlready map is not consulted.
        persist(event.getObject(), event.getSession());
    }

    @Override
    public void onMerge(MergeEvent event) throws HibernateException {
        // The original is the object handed to merge, so its fields are filled, not those of a
        // managed copy.
        merge(event.getOriginal(), event.getSession());
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onMerge(MergeEvent event, Map copiedAlready) throws HibernateException {
        merge(event.getOriginal(), event.getSession());
    }

    @Override
    public void onSaveOrUpdate(SaveOrUpdateEvent event) throws HibernateException {
        if (saveOrUpdateMode == EloSequenceGenerator.Mode.PERSIST) {
            persist(event.getObject(), event.getSession());
        } else {
            merge(event.getObject(), event.getSession());
        }
    }

    private void persist(Object entity, EventSource session) {
        // An instance that already has a persistence context entry was taken in by this session
        // earlier, so its fields are left as they are.
        if (entity == null || isManaged(entity, session)) {
            return;
        }
        EloSequenceGenerator.apply(entity, session.getFactory(), session, cache.get(), EloSequenceGenerator.Mode.PERSIST);
    }

    private void merge(Object entity, EventSource session) {
        if (entity == null) {
            return;
        }
        EloSequenceGenerator.apply(entity, session.getFactory(), session, cache.get(), EloSequenceGenerator.Mode.MERGE);
    }

    private static boolean isManaged(Object entity, SessionImplementor session) {
        // Looks up this exact instance; a non-null entry means the session already tracks it.
        return session.getPersistenceContextInternal().getEntry(entity) != null;
    }
}
