package br.com.ralronex.stubs.bancos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The webhooks of a bank's Pix API (BACEN Pix API, "Webhook" resource), as the program's Pix webhook toggle of a
 * convênio (IntegracaoPixPagoContext.togglePixBoletoPagoWebhook) calls them at the bank's Pix address:
 * PUT {base}/webhook/{chave} with {webhookUrl} registers (or replaces) the address the bank notifies of the Pix paid to
 * that key, GET {base}/webhook/{chave} answers it, DELETE {base}/webhook/{chave} removes it, GET {base}/webhook lists
 * them. A webhookUrl that is not an absolute http(s) address is refused with 400, a key without webhook with 404,
 * in the Pix API's problem body. The bank's stand-in checks its own token first.
 */
final class PixWebhooks {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Webhooks by Pix key: webhookUrl, chave, criacao. */
    private final Map<String, Map<String, Object>> webhooks = new ConcurrentHashMap<>();

    private final String base;

    /** The webhooks answered under this path ({base}/webhook). */
    PixWebhooks(String base) {
        this.base = base + "/webhook";
    }

    String path() {
        return base;
    }

    void handle(HttpExchange exchange) throws IOException {
        String chave = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(base.length()).replaceAll("^/|/$", ""),
                StandardCharsets.UTF_8);
        String metodo = exchange.getRequestMethod();
        if (chave.isEmpty()) {
            if ("GET".equals(metodo)) {
                send(exchange, 200, Map.of("webhooks", new ArrayList<>(webhooks.values())));
            } else {
                problema(exchange, 405, "Método não permitido", metodo);
            }
        } else if ("PUT".equals(metodo)) {
            JsonNode pedido = JSON.readTree(exchange.getRequestBody().readAllBytes());
            String url = pedido.path("webhookUrl").asText("");
            if (!url.matches("https?://.+") || URI.create(url).getHost() == null) {
                problema(exchange, 400, "Webhook inválido", "webhookUrl deve ser um endereço http(s) absoluto");
                return;
            }
            Map<String, Object> webhook = new LinkedHashMap<>();
            webhook.put("webhookUrl", url);
            webhook.put("chave", chave);
            webhook.put("criacao", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
            webhooks.put(chave, webhook);
            send(exchange, 200, webhook);
        } else if (!webhooks.containsKey(chave)) {
            problema(exchange, 404, "Webhook não encontrado", "Nenhum webhook para a chave " + chave);
        } else if ("GET".equals(metodo)) {
            send(exchange, 200, webhooks.get(chave));
        } else if ("DELETE".equals(metodo)) {
            webhooks.remove(chave);
            send(exchange, 204, null);
        } else {
            problema(exchange, 405, "Método não permitido", metodo);
        }
    }

    static void problema(HttpExchange exchange, int status, String titulo, String detalhe) throws IOException {
        send(exchange, status, Map.of("type", "https://pix.bcb.gov.br/api/v2/error/WebhookOperacaoInvalida", "title", titulo,
                "status", status, "detail", detalhe));
    }

    private static void send(HttpExchange exchange, int status, Object value) throws IOException {
        byte[] body = value == null ? new byte[0] : JSON.writeValueAsBytes(value);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
