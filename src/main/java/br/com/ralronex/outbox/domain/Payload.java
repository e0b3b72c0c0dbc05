package br.com.ralronex.outbox.domain;

/**
 * Marca os objetos que viajam como payload (JSON) de um evento do outbox.
 */
public interface Payload {
}
