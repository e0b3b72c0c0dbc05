package br.com.ralronex.outbox.domain;

import java.time.LocalDateTime;
import java.util.UUID;

/**
 * Registro do outbox gravado na transação do negócio (implementado pela entidade da aplicação).
 */
public interface OutboxRecord {

    UUID getId();

    void setId(UUID id);

    LocalDateTime getOccurredOn();

    void setOccurredOn(LocalDateTime occurredOn);

    String getKey();

    void setKey(String key);

    String getAggregateType();

    void setAggregateType(String aggregateType);

    String getAggregateId();

    void setAggregateId(String aggregateId);

    OutboxActions getAction();

    void setAction(OutboxActions action);

    String getPayload();

    void setPayload(String payload);

    Boolean getSended();

    void setSended(Boolean sended);

    String getHeaders();

    void setHeaders(String headers);

    /**
     * Preenche o registro com os dados do evento, ainda não enviado.
     *
     * @param event evento do outbox
     */
    default void ofEvent(OutboxEvent event) {
        setId(event.getId());
        setOccurredOn(event.getOccurredOn());
        setKey(event.getKey());
        setAggregateType(event.getAggregateType());
        setAggregateId(event.getAggregateId());
        setAction(event.getAction());
        setPayload(event.getPayload());
        setSended(Boolean.FALSE);
    }
}
