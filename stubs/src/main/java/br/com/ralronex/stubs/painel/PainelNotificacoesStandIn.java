package br.com.ralronex.stubs.painel;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the notifications API of the maker's painel (NotificationFeign, reached behind the API
 * gateway at /painel-api): {@code POST /painel-api/api/notifications} publishes a user's notification
 * (DataNotificationDTO: id, username, message, ...); a notification posted again under the same id (a job's later
 * status) takes the place of the first; one without id or message is refused. It answers the notification as kept;
 * {@code GET /painel-api/api/notifications} lists them. The painel's socket.io side is the node stand-in
 * (stubs/painel).
 */
public class PainelNotificacoesStandIn extends StandIn {

    private final Map<String, ObjectNode> notificacoes = new LinkedHashMap<>();

    @Override
    public String name() {
        return "painel-api";
    }

    @Override
    public int defaultPort() {
        return 8011;
    }

    @Override
    public String gatewayPath() {
        return "/painel-api";
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/painel-api/api/notifications", this::notifications);
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    private synchronized void notifications(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 200, new ArrayList<>(notificacoes.values()));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || !"/painel-api/api/notifications".equals(exchange.getRequestURI().getPath())) {
            sendJson(exchange, 404, Map.of("message", "Rota desconhecida"));
            return;
        }
        JsonNode body = readJson(exchange);
        if (body.path("id").asText().isEmpty() || body.path("message").asText().isEmpty()) {
            sendJson(exchange, 400, Map.of("message", "Notificação sem id ou mensagem"));
            return;
        }
        ObjectNode notificacao = ((ObjectNode) body).deepCopy();
        notificacao.remove("cidadao");
        notificacoes.put(body.path("id").asText(), notificacao);
        sendJson(exchange, 200, notificacao);
    }
}
