package br.com.ralronex.outbox.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Evento do outbox: o envelope (JSON) enviado ao broker, com o payload já serializado.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OutboxEvent {

    private UUID id;

    private LocalDateTime occurredOn;

    /**
     * Chave do evento (o id do tenant que o publicou)
     */
    private String key;

    private String aggregateType;

    private String aggregateId;

    private OutboxActions action;

    /**
     * Payload serializado em JSON
     */
    private String payload;

    /**
     * Cria o evento a partir do registro gravado no outbox.
     *
     * @param record registro do outbox
     * @return o evento
     */
    public static OutboxEvent ofRecord(OutboxRecord record) {
        return OutboxEvent.builder()
                .id(record.getId())
                .occurredOn(record.getOccurredOn())
                .key(record.getKey())
                .aggregateType(record.getAggregateType())
                .aggregateId(record.getAggregateId())
                .action(record.getAction())
                .payload(record.getPayload())
                .build();
    }
}
