/*
 * JPA mapping of an outbox row for data integration. Each row records when an event on an
 * aggregate occurred, its key, action, payload and headers, and whether it has been sent. Equality
 * uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxRecord;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade OutboxEntity
 */
@Entity
@Table(name = "outbox_data_integration_entity")
@Getter @Setter @ToString @EqualsAndHashCode(of = "id") @NoArgsConstructor
public class OutboxEntity implements OutboxRecord {

    /**
     * No generator is declared, so a UUID must be assigned before persisting. It is stored in a
     * uuid-typed column.
     */
    @Id
    @Column(name = "id", columnDefinition = "uuid")
    private UUID id;

    @Column(name = "occurred_on")
    private LocalDateTime occurredOn;

    @Column(name = "key", length = 60)
    private String key;

    @Column(name = "aggregate_type", length = 100)
    private String aggregateType;

    @Column(name = "aggregate_id", length = 60)
    private String aggregateId;

    /**
     * Stored by constant name, so renaming an OutboxActions constant stops existing rows from
     * mapping.
     */
    @Column(name = "action", length = 60)
    @Enumerated(EnumType.STRING)
    private OutboxActions action;

    @Column(name = "payload")
    private String payload;

    /**
     * A nullable Boolean, so code reading it must handle null as well as true and false.
     */
    @Column(name = "sended")
    private Boolean sended;

    @Column(name = "headers")
    private String headers;

}
