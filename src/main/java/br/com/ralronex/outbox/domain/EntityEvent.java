package br.com.ralronex.outbox.domain;

/**
 * Objeto publicado no outbox: o seu id vira o aggregateId do evento e o tipo do agregado nomeia a exchange.
 *
 * @param <ID> tipo do id do agregado
 */
public interface EntityEvent<ID> {

    ID getId();

    String getAggregateType();
}
