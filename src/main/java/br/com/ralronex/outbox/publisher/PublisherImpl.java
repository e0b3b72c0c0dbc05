/*
 * Serializes an entity event to JSON and wraps it in an OutboxEvent with a fresh random id and the
 * current time. It stores the event through a record factory and saver, then announces it as a
 * Spring application event. Every public overload funnels into internalPublish. Overloads without
 * a record class use the constructor defaults, and those without a key use defaultKey. publish
 * passes emitEvent true, so Notifier's AFTER_COMMIT listener sends the event after the surrounding
 * transaction commits. publishOnPolling passes false and leaves the saved record for polling to
 * send.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.messaging.MessagingException;
import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class PublisherImpl implements Publisher {

    private final ApplicationEventPublisher applicationEventPublisher;
    private final ObjectMapper objectMapper;

    private final RecordEntityClass defaultRecordEntityClass;

    private final RecordSaver defaultRecordSaver;

    private final PublishKey defaultKey;

    public void publish(OutboxActions action, EntityEvent<?> entityEvent) {
        publish(action, entityEvent, Optional.empty());
    }

    public void publish(OutboxActions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
        // Only overloads that take no key read defaultKey; those given a key never touch it.
        Assert.notNull(defaultKey, "defaultKey é obrigatória.");
        publish(action, defaultKey, entityEvent, entityEventViewClass);
    }

    public void publish(OutboxActions action, String key, EntityEvent<?> entityEvent) {
        // The String is wrapped as a PublishKey lambda. For example, key "t1" becomes a PublishKey
        // whose get() returns "t1" when internalPublish builds the event.
        publish(action, () -> key, entityEvent, Optional.empty());
    }

    public void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent) {
        publish(action, key, entityEvent, Optional.empty());
    }

    public void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
        publish(action, () -> key, entityEvent, entityEventViewClass);
    }

    public void publish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
        Assert.notNull(key, "key é obrigatória.");
        // The default record settings are checked only on this path; the overloads that take their
        // own record class and saver skip these checks.
        Assert.notNull(defaultRecordEntityClass, "defaultRecordEntityClass é obrigatório.");
        Assert.notNull(defaultRecordSaver, "defaultRecordSaver é obrigatório");
        internalPublish(action, key, entityEvent, entityEventViewClass, defaultRecordEntityClass, defaultRecordSaver, true);
    }

    public <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Class<T> recordEntityClass,
            Consumer<T> recordSaver) {
        publish(action, key, entityEvent, Optional.empty(), recordEntityClass, recordSaver);
    }

    @SuppressWarnings("unchecked")
    public <T extends OutboxRecord> void publish(OutboxActions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass,
            Class<T> recordEntityClass, Consumer<T> recordSaver) {
        // BeanUtils.instantiateClass builds a new record on each call through the class's no-arg
        // constructor. The unchecked cast back to T holds because each record comes from that same
        // class.
        internalPublish(action, () -> key, entityEvent, entityEventViewClass, () -> BeanUtils.instantiateClass(recordEntityClass),
                outboxRecord -> recordSaver.accept((T) outboxRecord), true);
    }

    protected <T extends OutboxRecord> void internalPublish(OutboxActions action, PublishKey key, EntityEvent<?> entityEvent,
            Optional<Class<?>> entityEventViewClass, RecordEntityClass recordEntityClass, RecordSaver recordSaver, Boolean emitEvent) {

        ObjectWriter writer = objectMapper.writer();
        // o payload é convertido para JSON antes de ser gravado no OutboxEvent
        if (entityEventViewClass.isPresent()) {
            // With a view class, Jackson writes only the properties that view admits; without one,
            // it writes the full default serialization.
            writer = objectMapper.writerWithView(entityEventViewClass.get());
        }
        String payload;
        try {
            // The whole EntityEvent is serialized, not only its entity. No OutboxEvent is built or
            // saved when serialization throws.
            payload = writer.writeValueAsString(entityEvent);
        } catch (Exception e) {
            // em caso de falha na conversão o outbox não é salvo
            throw new MessagingException("Creating event error", e);
        }

        // key.get() is called once, here. aggregateId is the string form of the event's id, and
        // occurredOn uses the local clock.
        OutboxEvent event = OutboxEvent.builder()
                .id(UUID.randomUUID())
                .occurredOn(LocalDateTime.now())
                .key(key.get())
                .aggregateType(entityEvent.getAggregateType())
                .aggregateId(entityEvent.getId().toString())
                .action(action)
                .payload(payload)
                .build();

        // The record is filled from the event and saved before any event is emitted. A saver that
        // throws stops the publish before notification.
        OutboxRecord outBoxRecord = recordEntityClass.get();
        outBoxRecord.ofEvent(event);
        recordSaver.accept(outBoxRecord);

        log.debug("Sending " + event.toString());

        if (emitEvent) {
            // Spring runs a TransactionalEventListener with default settings only inside an active
            // transaction, so without one Notifier.jpaEvent does not send this event.
            applicationEventPublisher.publishEvent(event);
        }
    }

    @Override
    public void publishOnPolling(OutboxActions action, EntityEvent<?> entityEvent) {
        internalPublish(action, defaultKey, entityEvent, Optional.empty(), defaultRecordEntityClass, defaultRecordSaver, false);
    }
}
