package br.com.ralronex.outbox.publisher;

/**
 * Fornece a chave gravada nos eventos publicados (por padrão, o id do tenant atual).
 */
@FunctionalInterface
public interface PublishKey {

    String get();
}
