/*
 * Sends unsent outbox records on a fixed delay. Each Runnable passed to registerPolling gets its
 * own task on every run. The task first runs that Runnable on the worker thread. Then, in a
 * transaction it owns, it loads unsent records, sends each one, and merges it back flagged as
 * sent. tryingToSend waits for all tasks before returning. At startup, afterPropertiesSet rejects
 * a PostgreSQL dialect older than PostgreSQL95Dialect.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQL81Dialect;
import org.hibernate.dialect.PostgreSQL95Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@RequiredArgsConstructor
public class SchedulerPublisher implements InitializingBean {

    private final OutboxEventRepository outboxEventRepository;

    private final EntityManagerFactory entityManagerFactory;

    private final MessageSender messageSender;

    /**
     * The concurrent queue lets registerPolling add entries while a run iterates. Iteration is
     * weakly consistent, so an entry added mid-run may or may not be used in that run.
     */
    protected final ConcurrentLinkedQueue<Runnable> tenants = new ConcurrentLinkedQueue<>();

    /**
     * The next run starts the given milliseconds after the previous one returns (default 30000,
     * i.e. 30 s). Because each run waits for its tasks, runs never overlap.
     */
    @Scheduled(fixedDelayString = "${ralronex.outbox-data-integraton.producer.polling.delay:30000}")
    public void tryingToSend() {

        log.debug("Executing outbox pooling for tenants...");

        // A new pool is created per run and sized to the CPU count. For example, with 4 processors
        // and 10 registered Runnables, at most 4 tasks run at once.
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        for (Runnable tenantSet : tenants) {
            executorService.submit(() -> {
                try {
                    // The Runnable runs on the same pool thread as the query that follows, so
                    // thread-bound context it sets applies to that query.
                    tenantSet.run();

                    log.debug(String.format("Executing pooling on thread %s...", Thread.currentThread().getName()));

                    doInTransaction(entityManager -> {
                        List<OutboxRecord> records = outboxEventRepository.findAllNotSended(entityManager);
                        // If a send throws, the transaction rolls back and no record in this batch
                        // is stored as sent.
                        for (OutboxRecord record : records) {
                            messageSender.send(OutboxEvent.ofRecord(record));
                            record.setSended(Boolean.TRUE);
                            entityManager.merge(record);
                        }
                        return records;
                    });
                } catch (Exception ex) {
                    // Each task catches its own exception, so one failing Runnable does not stop
                    // the others.
                    log.error("Falha na execução da task! " + ex.getMessage(), ex);
                }
            });
        }
        awaitTerminationAfterShutdown(executorService);
        log.debug("Finish outbox pooling for tenants.");
    }

    public void registerPolling(Runnable beforeStart) {
        tenants.add(beforeStart);
    }

    private <R, T> R doInTransaction(Function<EntityManager, R> command) {
        R value;
        // The EntityManager is created here rather than taken from Spring. It commits on success,
        // rolls back and rethrows on an exception, and is closed in every case.
        EntityManager em = entityManagerFactory.createEntityManager();
        try {
            em.getTransaction().begin();
            try {
                value = command.apply(em);
                em.getTransaction().commit();
            } catch (Exception e) {
                em.getTransaction().rollback();
                throw e;
            }
        } finally {
            em.close();
        }
        return value;
    }

    private void awaitTerminationAfterShutdown(ExecutorService executorService) {
        executorService.shutdown();
        try {
            // The wait is up to 5 minutes; shutdownNow then interrupts the workers and waits up to
            // 5 more. A run can therefore hold the scheduler for about 10 minutes.
            if (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                log.warn("Executor service timeout occurred");
                executorService.shutdownNow();
                if (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                    log.error("Executor did not terminate");
                }
            }
        } catch (InterruptedException ex) {
            executorService.shutdownNow();
            // This restores the interrupt flag so the scheduler thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        SessionFactoryImpl sessionFactoryImpl = entityManagerFactory.unwrap(SessionFactoryImpl.class);
        Dialect dialect = sessionFactoryImpl.getJdbcServices().getDialect();

        // PostgreSQL dialects from PostgreSQL81Dialect up to, but not including,
        // PostgreSQL95Dialect fail startup. Non-PostgreSQL dialects pass the check.
        if (dialect instanceof PostgreSQL81Dialect && !(dialect instanceof PostgreSQL95Dialect)) {
            throw new IllegalStateException("You should use PostgreSQL95Dialect");
        }
    }
}
