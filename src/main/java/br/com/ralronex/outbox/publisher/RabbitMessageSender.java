package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.messaging.MessagingException;

/**
 * Envia o evento do outbox ao RabbitMQ: o envelope em JSON vai para a exchange com o nome do tipo do agregado.
 * A routing key é vazia, a chave com que os consumidores ligam as suas filas às exchanges (topic); a chave do
 * evento (o tenant) viaja no envelope.
 */
@Slf4j
@RequiredArgsConstructor
public class RabbitMessageSender implements MessageSender {

    static final String ROUTING_KEY = "";

    private final RabbitTemplate rabbitTemplate;

    private final ObjectMapper objectMapper;

    @Override
    public void send(OutboxEvent outboxEvent) {
        final Message message;
        try {
            message = MessageBuilder.withBody(objectMapper.writeValueAsBytes(outboxEvent))
                    .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                    .setContentEncoding(StandardCharsets.UTF_8.name())
                    .setMessageId(String.valueOf(outboxEvent.getId()))
                    .build();
        } catch (Exception e) {
            throw new MessagingException("Erro ao serializar o evento do outbox " + outboxEvent.getId(), e);
        }

        try {
            log.debug("[S] Enviando evento {} para a exchange {}", outboxEvent.getId(), outboxEvent.getAggregateType());
            rabbitTemplate.send(outboxEvent.getAggregateType(), ROUTING_KEY, message);
        } catch (AmqpException e) {
            throw new MessagingException("Erro ao enviar o evento do outbox " + outboxEvent.getId(), e);
        }
    }
}
