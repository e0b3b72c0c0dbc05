/*
 * Subclasses call notify to publish an object to a topic through an optional websocket client,
 * after the shared ObjectMapper serializes it to JSON.
 */
package br.com.ralronex.tributos.notification;

import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.WebSocketMessage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.FeignException;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public abstract class NotificationHandler {

    /**
     * When this is empty, no websocket client is available, and every notify call throws before it
     * builds a message.
     */
    private final Optional<NotificationWebSocketFeign> notificationWebSocketFeign;
    private final ObjectMapper objectMapper;


    protected void notify(final String topic, final Object message) {
        if (notificationWebSocketFeign.isEmpty()) {
            throw new EloValidationException("A notificação via websocket não está disponivel no ambiente onpremise.");
        }

        // Serialization runs inside the try, so a JSON failure is only logged, like a publish
        // failure, and the caller carries on as if the message was sent.
        try {
            notificationWebSocketFeign.get().publish(WebSocketMessage.builder()
                    .topic(topic)
                    .payload(objectMapper.writeValueAsString(message))
                    .build());

        } catch (final FeignException | JsonProcessingException e) {
            log.error("Ocorreu um erro ao notificar o painel", e);
        }
    }
}
