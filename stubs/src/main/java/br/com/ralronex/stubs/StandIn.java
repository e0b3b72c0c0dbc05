package br.com.ralronex.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A stand-in of one outside server that the program calls and that no registry serves (see stubs/README.md): a
 * small HTTP server on localhost that answers the routes the program's clients call, doing the work from what it
 * is sent. Each stand-in says at its top which server it stands in for.
 */
public abstract class StandIn {

    protected static final ObjectMapper JSON = new ObjectMapper().findAndRegisterModules();

    private HttpServer server;

    /** The name it is started by (stubs/start NAME, {@link Stubs#main}). */
    public abstract String name();

    /** The port it answers on when started by a user; the program's settings name this port by default. */
    public abstract int defaultPort();

    /** Registers its routes ({@code server.createContext}). */
    protected abstract void routes(HttpServer server);

    /** The program's settings that point it at this stand-in answering on {@code url} (http://localhost:port). */
    public abstract Map<String, String> settings(String url);

    /**
     * The path under the API gateway (setting {@code eureka-host}) where the program's clients find this module, such
     * as {@code /unico-api}; null when the program calls it at an address of its own. The stand-in then answers its
     * routes with that path in front, and {@link ApiGatewayStandIn} hands the gateway's calls on to it.
     */
    public String gatewayPath() {
        return null;
    }

    /** Starts it on this port of localhost (0: any free port); returns its address, http://localhost:port. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        routes(server);
        server.start();
        return url();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The request body as JSON. */
    protected static JsonNode readJson(HttpExchange exchange) throws IOException {
        return JSON.readTree(exchange.getRequestBody().readAllBytes());
    }

    /** The request body as text (UTF-8). */
    protected static String readText(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Answers this status with this value written as JSON (no body when it is null). */
    protected static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        byte[] body = value == null ? new byte[0] : JSON.writeValueAsBytes(value);
        send(exchange, status, "application/json", body);
    }

    /** Answers this status with this body and content type. */
    protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
