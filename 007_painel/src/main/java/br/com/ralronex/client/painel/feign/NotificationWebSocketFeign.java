package br.com.ralronex.client.painel.feign;

import br.com.ralronex.client.painel.config.properties.WebSocketProperties;
import br.com.ralronex.lib.painel.dto.WebSocketMessage;

import io.socket.client.Socket;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.unit.DataSize;

@Slf4j
@AllArgsConstructor
public class NotificationWebSocketFeign {

    private final Socket socket;
    private final WebSocketProperties webSocketProperties;

    public void webSocketMessage(WebSocketMessage webSocketMessage) {
        try {
            var payloadLength = webSocketMessage.getPayload().getBytes().length;
            if (DataSize.ofBytes(payloadLength).compareTo(webSocketProperties.getMessageLength()) > 0) {
                log.info("Payload size {} is bigger than max payload size {}, topic {} init message: {}",
                        payloadLength, webSocketProperties.getMessageLength(), webSocketMessage.getTopic(), webSocketMessage.getPayload().substring(0, 100));
                return;
            }
            socket.emit(webSocketMessage.getTopic(), webSocketMessage.getPayload());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }
}
