/*
 * Reads unsent outbox records through a caller's EntityManager and marks one record sent around a
 * send callback.
 */
package br.com.ralronex.outbox.repository;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;

public interface OutboxEventRepository {

    void markAsSended(UUID id, Runnable sendInTransaction);
    List<OutboxRecord> findAllNotSended(EntityManager entityManager);
}
