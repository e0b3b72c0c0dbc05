/*
 * Builds one socket.io connection to the configured endpoint and wraps it in
 * NotificationWebSocketClient. Spring injects the socket bean into the second method, so the
 * publisher uses that same connection.
 */
package br.com.ralronex.client.painel.config;

import br.com.ralronex.client.painel.config.properties.WebSocketProperties;
import br.com.ralronex.client.painel.feign.NotificationWebSocketClient;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.codec.binary.Hex;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.util.DigestUtils;

@Configuration
@AllArgsConstructor
@Getter
public class WebSocketConfiguration {

    private final WebSocketProperties webSocketProperties;

    @Bean
    public Socket socket() throws URISyntaxException {
        var uuid = UUID.randomUUID();
        var authMap = new HashMap<String, String>();
        authMap.put("id", uuid.toString());
        // Each time the bean is created a new UUID is drawn. vl is the lowercase hex MD5 of its
        // UTF-8 text, always 32 characters, and is sent with id as the handshake auth.
        authMap.put("vl", Hex.encodeHexString(DigestUtils.md5Digest(uuid.toString().getBytes(StandardCharsets.UTF_8))));

        return IO.socket(webSocketProperties.getEndpoint(),
                IO.Options.builder()
                        .setPath("/socket_api_socket")
                        .setTransports(new String[]{"websocket"})
                        .setAuth(authMap)
                        .build()).connect();
    }

    @Bean
    @Primary
    public NotificationWebSocketFeign notificationWebSocketFeign(Socket socket) {
        return new NotificationWebSocketClient(socket, webSocketProperties);
    }
}
