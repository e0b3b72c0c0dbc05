package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;

/**
 * Envia um evento do outbox ao broker de mensagens.
 */
public interface MessageSender {

    /**
     * @param outboxEvent evento a enviar
     * @throws org.springframework.messaging.MessagingException falha no envio
     */
    void send(OutboxEvent outboxEvent);
}
