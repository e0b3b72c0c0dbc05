package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.WebSocketMessage;

/**
 * Publishes a message to the painel's websocket topic. Implemented by the socket.io client
 * ({@link NotificationWebSocketClient}) and by the fallback that only logs
 * ({@link NotificationWebSocketFallback}).
 */
public interface NotificationWebSocketFeign {

    void webSocketMessage(WebSocketMessage webSocketMessage);

    /**
     * Sends the message on its topic; same as {@link #webSocketMessage(WebSocketMessage)}.
     */
    default void publish(WebSocketMessage webSocketMessage) {
        webSocketMessage(webSocketMessage);
    }
}
