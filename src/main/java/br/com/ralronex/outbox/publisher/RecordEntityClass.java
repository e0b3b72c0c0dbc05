package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxRecord;

/**
 * Cria uma nova instância da entidade de registro do outbox da aplicação.
 */
@FunctionalInterface
public interface RecordEntityClass {

    OutboxRecord get();
}
