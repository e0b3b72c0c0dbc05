package br.com.ralronex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the API gateway that hosts the maker's other modules (setting {@code eureka-host}: the Feign clients
 * call {@code {eureka-host}/unico-api/...}, {@code /repository-api/...}, {@code /procuradoria-api/...}, ...). It hands
 * each call on, path and all, to the stand-in of the module whose {@link StandIn#gatewayPath()} begins the path, and
 * answers 404 for a module that has none. {@link Stubs} starts it with the modules it started.
 */
public final class ApiGatewayStandIn extends StandIn {

    private static final Set<String> HOP_HEADERS = Set.of("host", "content-length", "connection", "transfer-encoding",
            "upgrade", "expect");

    private final HttpClient client = HttpClient.newHttpClient();

    /** Module path (e.g. /unico-api) to the address of its stand-in. */
    private final Map<String, String> modules;

    ApiGatewayStandIn(Map<String, String> modules) {
        this.modules = modules;
    }

    @Override
    public String name() {
        return "api-gateway";
    }

    @Override
    public int defaultPort() {
        return 8761;
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", this::handOn);
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("eureka-host", url);
    }

    private void handOn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String module = modules.keySet().stream().filter(prefix -> path.startsWith(prefix + "/") || path.equals(prefix))
                .findFirst().orElse(null);
        if (module == null) {
            sendJson(exchange, 404, Map.of("message", "no module at " + path));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(modules.get(module) + path
                + (query == null ? "" : "?" + query)));
        exchange.getRequestHeaders().forEach((name, values) -> {
            if (!HOP_HEADERS.contains(name.toLowerCase())) {
                values.forEach(value -> request.header(name, value));
            }
        });
        byte[] body = exchange.getRequestBody().readAllBytes();
        request.method(exchange.getRequestMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofByteArray(body));
        HttpResponse<byte[]> response;
        try {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        response.headers().map().forEach((name, values) -> {
            if (!HOP_HEADERS.contains(name.toLowerCase()) && !name.startsWith(":")) {
                exchange.getResponseHeaders().put(name, values);
            }
        });
        byte[] answer = response.body();
        exchange.sendResponseHeaders(response.statusCode(), answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }
}
