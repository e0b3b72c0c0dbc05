package br.com.ralronex.stubs.gateway;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the notification service of the maker's API gateway (gateway client NotificacaoClientImpl, setting
 * ralronex.gateway.url): {@code POST /notificacoes/usuario/{id}} with the tenant in header {@code cidade} and the
 * notification as JSON is kept; {@code GET /notificacoes} lists what was kept ({usuario, cidade, notificacao}).
 */
public class GatewayStandIn extends StandIn {

    private final List<ObjectNode> notificacoes = new CopyOnWriteArrayList<>();

    @Override
    public String name() {
        return "gateway";
    }

    @Override
    public int defaultPort() {
        return 8765;
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/notificacoes", this::notificacoes);
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("ralronex.gateway.url", url);
    }

    private void notificacoes(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if ("GET".equals(exchange.getRequestMethod()) && path.length == 2) {
            sendJson(exchange, 200, notificacoes);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 4 && "usuario".equals(path[2])) {
            String cidade = exchange.getRequestHeaders().getFirst("cidade");
            if (cidade == null || cidade.isBlank()) {
                sendJson(exchange, 400, Map.of("message", "Cabeçalho cidade ausente"));
                return;
            }
            ObjectNode notificacao = JSON.createObjectNode();
            notificacao.put("usuario", path[3]);
            notificacao.put("cidade", cidade);
            notificacao.set("notificacao", readJson(exchange));
            notificacoes.add(notificacao);
            sendJson(exchange, 201, notificacao);
        } else {
            sendJson(exchange, 404, Map.of("message", "Rota desconhecida"));
        }
    }
}
