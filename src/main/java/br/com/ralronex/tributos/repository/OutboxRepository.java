/*
 * Repository for outbox entries keyed by UUID, using only the inherited operations, with no
 * queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.OutboxEntity;

import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository
public interface OutboxRepository extends CrudRepository<OutboxEntity, UUID> {

}
