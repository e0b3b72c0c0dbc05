package br.com.ralronex.outbox.domain;

/**
 * Ação sobre o agregado que originou o evento do outbox.
 */
public enum OutboxActions {
    CREATED,
    UPDATED,
    DELETED
}
