/*
 * Contract for recording an entity event as an outbox entry. The overloads differ in which inputs
 * the caller gives and which are left to the implementation: the key (a String or a PublishKey), a
 * JSON view class, and a record type with its saver.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.Optional;
import java.util.function.Consumer;

public interface Publisher {

    void publish(OutboxActions action, EntityEvent<?> entityEvent);

    void publish(OutboxActions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);

    void publish(OutboxActions action, String key, EntityEvent<?> entityEvent);

    void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent);

    void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);

    void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);

    /**
     * PublisherImpl implements this with the default key and record settings and without
     * announcing the event inside the application.
     */
    void publishOnPolling(OutboxActions action, EntityEvent<?> entityEvent);

    <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Class<T> recordEntityClass,
            Consumer<T> recordSaver);

    <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass,
            Class<T> recordEntityClass, Consumer<T> recordSaver);

}
