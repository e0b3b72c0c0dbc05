/*
 * A Publisher in which every method has an empty body. A call returns at once, nothing is
 * serialized, no record is saved and no event is emitted. Put in place of PublisherImpl, it lets
 * code that depends on Publisher run while no outbox entry is ever written.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class PublisherDummyImpl implements Publisher {


    @Override
    public void publish(OutboxActions action, EntityEvent<?> entityEvent) {
    }

    @Override
    public void publish(OutboxActions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
    }

    @Override
    public void publish(OutboxActions action, String key, EntityEvent<?> entityEvent) {
    }

    @Override
    public void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent) {
    }

    @Override
    public void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
    }

    @Override
    public void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
    }

    /**
     * The recordSaver passed in is never called here, so whatever it would persist stays unsaved.
     */
    @Override
    public <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Class<T> recordEntityClass,
            Consumer<T> recordSaver) {
    }

    @Override
    public <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass,
            Class<T> recordEntityClass, Consumer<T> recordSaver) {
    }

    /**
     * Like the other methods, this leaves no record for a later polling pass to find.
     */
    @Override
    public void publishOnPolling(OutboxActions action, EntityEvent<?> entityEvent) {


    }
}
