package br.com.ralronex.stubs.console;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the console, the maker's registry of tenants (clients), their modules and the users' access to them.
 * The console answers the program's tenant lookups (multitenant TenantClientConsole through console ConsoleClientImpl)
 * under the identity server's realm URL: {@code {keycloak auth-server-url}/realms/{realm}/cliente/...}. So this
 * stand-in is put in the identity server's place (keycloak.auth-server-url): it answers those routes from a file of
 * tenants and forwards every other request (discovery, keys, tokens) to the identity server.
 * <p>
 * The file (JSON; setting console.tenants / env CONSOLE_TENANTS, default stubs/console-tenants.json) is read at each
 * call, so it may be edited while the stand-in runs: a list of tenants, each
 * {@code {"id", "nome", "ativo", "jdbcUrl", "username", "password", "attributes": {..}, "modulos": {"52": [user ids
 * or "*"]}, "features": [names]}}; a tenant has a module when its code is a key of modulos, and a user may use the
 * module when the list holds the user's id (the token's subject) or "*"; the feature toggles
 * ({@code /api/feature-toggles/...}, setting ralronex.console-api) are on for the names in features. The identity server: console.identity-url / env
 * CONSOLE_IDENTITY_URL, default http://localhost:8180.
 */
public class ConsoleStandIn extends StandIn {

    private static final Set<String> UNFORWARDED = Set.of("host", "connection", "content-length", "expect", "upgrade",
            "transfer-encoding");

    private final HttpClient http = HttpClient.newHttpClient();

    @Override
    public String name() {
        return "console";
    }

    @Override
    public int defaultPort() {
        return 8888;
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", this::handle);
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("ralronex.console-api", url, "keycloak.auth-server-url", url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            // /realms/{realm}/cliente/...
            if (path.length > 4 && "realms".equals(path[1]) && "cliente".equals(path[3])) {
                cliente(exchange, List.of(path).subList(4, path.length));
            } else if (path.length == 9 && "feature-toggles".equals(path[2]) && "tenant".equals(path[3])) {
                // /api/feature-toggles/tenant/{t}/modulo/{m}/feature/{f}: whether the tenant's features list it
                boolean enabled = false;
                for (JsonNode tenant : JSON.readTree(Files.readAllBytes(tenantsFile()))) {
                    enabled |= tenant.path("id").asText().equals(path[4]) && allowed(tenant.path("features"), path[8]);
                }
                sendJson(exchange, 200, enabled);
            } else {
                forward(exchange);
            }
        } catch (IOException | RuntimeException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            sendJson(exchange, 500, Map.of("message", "interrupted"));
        }
    }

    /** ativos/modulo-config/{m}; por-tenant/{t}/modulo-config/{m}; por-tenant/{t}/modulo-config/{m}/usuario/{u}. */
    private void cliente(HttpExchange exchange, List<String> path) throws IOException {
        JsonNode tenants = JSON.readTree(Files.readAllBytes(tenantsFile()));
        if (path.size() == 3 && "ativos".equals(path.get(0))) {
            ArrayNode configs = JSON.createArrayNode();
            for (JsonNode tenant : tenants) {
                if (tenant.path("ativo").asBoolean() && tenant.path("modulos").has(path.get(2))) {
                    configs.add(moduloConfig(tenant, path.get(2)));
                }
            }
            sendJson(exchange, 200, configs);
            return;
        }
        if (path.size() < 4 || !"por-tenant".equals(path.get(0))) {
            sendJson(exchange, 404, Map.of("message", "Rota desconhecida: " + exchange.getRequestURI()));
            return;
        }
        String modulo = path.get(3);
        JsonNode tenant = null;
        for (JsonNode candidate : tenants) {
            if (candidate.path("id").asText().equals(path.get(1)) && candidate.path("modulos").has(modulo)) {
                tenant = candidate;
            }
        }
        if (tenant == null) {
            sendJson(exchange, 404, Map.of("message",
                    String.format("O cliente [%s] não está registrado para o módulo %s.", path.get(1), modulo)));
        } else if (path.size() == 6 && !allowed(tenant.path("modulos").path(modulo), path.get(5))) {
            sendJson(exchange, 403, Map.of("message",
                    String.format("O usuário [%s] não tem acesso ao módulo %s do cliente [%s].", path.get(5), modulo,
                            path.get(1))));
        } else {
            sendJson(exchange, 200, moduloConfig(tenant, modulo));
        }
    }

    private static boolean allowed(JsonNode users, String user) {
        for (JsonNode allowed : users) {
            if ("*".equals(allowed.asText()) || allowed.asText().equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** The console's ModuloConfigDTO of the tenant's module. */
    private static ObjectNode moduloConfig(JsonNode tenant, String modulo) {
        ObjectNode config = JSON.createObjectNode();
        config.put("clienteTenant", tenant.path("id").asText());
        config.put("clienteNome", tenant.path("nome").asText());
        config.put("clienteAtivo", tenant.path("ativo").asBoolean());
        config.put("clienteOnPremise", false);
        config.put("jdbcUrl", tenant.path("jdbcUrl").asText());
        config.put("username", tenant.path("username").asText());
        config.put("password", tenant.path("password").asText());
        if (tenant.has("poolSize")) {
            config.set("poolSize", tenant.get("poolSize"));
        }
        config.set("attributes", tenant.has("attributes") ? tenant.get("attributes") : JSON.createObjectNode());
        return config;
    }

    /** Forwards the request to the identity server and answers what it answers. */
    private void forward(HttpExchange exchange) throws IOException, InterruptedException {
        URI uri = URI.create(setting("console.identity-url", "CONSOLE_IDENTITY_URL", "http://localhost:8180")
                + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        byte[] body = exchange.getRequestBody().readAllBytes();
        HttpRequest.Builder request = HttpRequest.newBuilder(uri)
                .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body));
        exchange.getRequestHeaders().forEach((name, values) -> {
            if (!UNFORWARDED.contains(name.toLowerCase())) {
                values.forEach(value -> request.header(name, value));
            }
        });
        HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        send(exchange, response.statusCode(),
                response.headers().firstValue("Content-Type").orElse("application/octet-stream"), response.body());
    }

    private static Path tenantsFile() {
        return Path.of(setting("console.tenants", "CONSOLE_TENANTS", "stubs/console-tenants.json"));
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isBlank() ? fallback : value;
    }
}
