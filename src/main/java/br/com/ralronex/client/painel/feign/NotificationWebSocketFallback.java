/*
 * Implements NotificationWebSocketFeign by discarding the message and logging an error instead of
 * calling the remote service.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.WebSocketMessage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NotificationWebSocketFallback implements NotificationWebSocketFeign {

    @Override
    public void webSocketMessage(WebSocketMessage webSocketMessage) {
        log.error("WebSocket fallback");
    }
}
