/*
 * Keeps outbox records through JPA. findAllNotSended works inside the caller's EntityManager,
 * while markAsSended opens its own transaction via runTransaction. That transaction locks the
 * unsent row, runs the send callback, then flags and merges the record. A throwing callback
 * therefore rolls back the flag.
 */
package br.com.ralronex.outbox.repository;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;

import lombok.AllArgsConstructor;

import org.hibernate.LockOptions;
import org.springframework.messaging.MessagingException;

@AllArgsConstructor
public class OutboxEventRepositoryImpl implements OutboxEventRepository {

    private final EntityManagerFactory emf;

    /**
     * A new EntityManager is created for each call. It commits when the command returns, rolls
     * back on any RuntimeException and rethrows it, and is closed in every case.
     */
    private <R, T> R runTransaction(Function<EntityManager, R> command) {

        EntityManager em = emf.createEntityManager();

        try {

            em.getTransaction().begin();
            try {
                R value = command.apply(em);
                em.getTransaction().commit();
                return value;
            } catch (RuntimeException e) {
                em.getTransaction().rollback();
                throw e;
            }
        } finally {
            em.close();
        }
    }

    private Object internalMarkAsSended(EntityManager entityManager, UUID id, Runnable sendInTransaction) {
        // PESSIMISTIC_WRITE makes another caller for the same id wait until this transaction ends.
        // getSingleResult throws if the row is missing or already sent, which rolls everything
        // back.
        OutboxRecord outboxEntity = entityManager.createQuery("from OutboxEntity where id = :id and sended = :sended",
                        OutboxRecord.class)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE)
                .setParameter("id", id)
                .setParameter("sended", false)
                .getSingleResult();
        // The callback runs before the flag is set, so if it throws, the record stays unsent.
        sendInTransaction.run();
        outboxEntity.setSended(true);
        return entityManager.merge(outboxEntity);
    }

    /**
     * The returned rows stay locked until the caller's transaction ends. At most the 10 oldest
     * unsent records by occurredOn come back.
     */
    @Override
    public List<OutboxRecord> findAllNotSended(EntityManager entityManager) {
        // rows locked by another transaction are skipped instead of waited for
        return entityManager.createQuery("from OutboxEntity where sended = :sended order by occurredOn",
                        OutboxRecord.class)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE)
                .setHint("javax.persistence.lock.timeout", LockOptions.SKIP_LOCKED)
                .setParameter("sended", false)
                .setMaxResults(10)
                .getResultList();
    }

    @Override
    public void markAsSended(UUID id, Runnable sendInTransaction) {
        runTransaction(entityManager -> internalMarkAsSended(entityManager, id, sendInTransaction));
    }
}
