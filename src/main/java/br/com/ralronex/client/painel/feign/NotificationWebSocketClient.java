/*
 * Sends a message's payload on the socket under the message's topic. The payload size is measured
 * first against the configured limit. No error is passed to the caller; failures are only logged.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.config.properties.WebSocketProperties;
import br.com.ralronex.lib.painel.dto.WebSocketMessage;

import io.socket.client.Socket;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.unit.DataSize;

/**
 * Publishes painel notifications over the socket.io connection; payloads larger than the
 * configured message length are dropped with a log line.
 */
@Slf4j
@AllArgsConstructor
public class NotificationWebSocketClient implements NotificationWebSocketFeign {

    private final Socket socket;
    private final WebSocketProperties webSocketProperties;

    @Override
    public void webSocketMessage(WebSocketMessage webSocketMessage) {
        try {
            // The size is the byte count of the payload in the platform's default charset, not its
            // character count.
            var payloadLength = webSocketMessage.getPayload().getBytes().length;
            // The check is strictly greater than. For example, a 1025-byte payload against a 1 KB
            // limit is dropped, while exactly 1024 bytes is sent.
            if (DataSize.ofBytes(payloadLength).compareTo(webSocketProperties.getMessageLength()) > 0) {
                log.info("Payload size {} is bigger than max payload size {}, topic {} init message: {}",
                        payloadLength, webSocketProperties.getMessageLength(), webSocketMessage.getTopic(), webSocketMessage.getPayload().substring(0, 100));
                return;
            }
            socket.emit(webSocketMessage.getTopic(), webSocketMessage.getPayload());
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace.
            log.error(e.getMessage());
        }
    }
}
