package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxRecord;

/**
 * Grava um registro do outbox na transação corrente.
 */
@FunctionalInterface
public interface RecordSaver {

    void accept(OutboxRecord outboxRecord);
}
