package br.com.ralronex.outbox.domain;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Evento de aplicação que pede o envio imediato de um {@link OutboxEvent}, sem esperar uma transação.
 */
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class OutboxEventWrapper {

    private final OutboxEvent outboxEvent;

    public static OutboxEventWrapper of(OutboxEvent outboxEvent) {
        return new OutboxEventWrapper(outboxEvent);
    }
}
