package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Santander's Pix API (BACEN Pix API, cobrança imediata) that IntegracaoBoletoSantanderService calls to
 * give a boleto of a Santander convênio that uses Pix its QR code. Its routes, whose full addresses are the general
 * parameters BOLETO_SANTANDER_OAUTH_URL = /oauth/token and BOLETO_SANTANDER_API_PIX_URL = /api/v1 (database rows; the
 * setting below only tells the tests where it answers): the token route takes client credentials (Basic header and
 * body) and answers a bearer token; PUT /api/v1/cob/{txid} creates the charge of the body (expiration, value, Pix
 * key, debtor, the boleto's bar code among the additional information) under a token it gave and answers it with
 * its status ATIVA and the location of its payload. A txid out of the BACEN pattern, a charge made twice, no key or
 * no value are refused with the Pix API's problem body (title, status, detail). The Pix webhook of a key (the
 * convênio's webhook toggle, SantanderPixPagoService): PUT, GET and DELETE /api/v1/webhook/{chave} under a token it
 * gave, GET /api/v1/webhook lists them (see PixWebhooks).
 */
public class SantanderStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.santander.url";

    public static final String OAUTH = "/oauth/token";
    public static final String PIX = "/api/v1";

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Charges by txid. */
    private final Map<String, JsonNode> cobrancas = new ConcurrentHashMap<>();

    private final PixWebhooks webhooks = new PixWebhooks(PIX);

    @Override
    public String name() {
        return "santander";
    }

    @Override
    public int defaultPort() {
        return 8263;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(OAUTH, this::token);
        server.createContext(PIX + "/cob/", this::cobranca);
        server.createContext(webhooks.path(), this::webhook);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : readText(exchange).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String basic = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String cliente = basic.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0] : "";
        if (!"client_credentials".equals(form.get("grant_type")) || cliente.isBlank()
                || !cliente.equals(form.get("client_id")) || form.getOrDefault("client_secret", "").isBlank()) {
            sendJson(exchange, 401, Map.of("error", "invalid_client", "error_description", "Credenciais inválidas"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, cliente);
        sendJson(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 900));
    }

    private void webhook(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!"GET".equals(exchange.getRequestMethod()) || exchange.getRequestURI().getPath().length() > webhooks.path().length() + 1) {
            if (!tokens.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
                problema(exchange, 401, "Não autorizado", "Token inválido");
                return;
            }
        }
        webhooks.handle(exchange);
    }

    private void cobranca(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!tokens.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
            problema(exchange, 401, "Não autorizado", "Token inválido");
            return;
        }
        String txid = exchange.getRequestURI().getPath().substring((PIX + "/cob/").length());
        if (!"PUT".equals(exchange.getRequestMethod())) {
            problema(exchange, 405, "Método não permitido", exchange.getRequestMethod());
            return;
        }
        if (!txid.matches("[a-zA-Z0-9]{26,35}")) {
            problema(exchange, 400, "Cobrança inválida", "O txid deve ter de 26 a 35 caracteres alfanuméricos");
            return;
        }
        JsonNode pedido = readJson(exchange);
        String original = pedido.path("valor").path("original").asText();
        if (pedido.path("chave").asText().isBlank() || !original.matches("\\d{1,10}\\.\\d{2}")
                || new BigDecimal(original).signum() <= 0 || pedido.path("calendario").path("expiracao").asLong() <= 0) {
            problema(exchange, 400, "Cobrança inválida", "Chave, valor original (com duas casas) e expiração são obrigatórios");
            return;
        }
        ObjectNode cobranca = pedido.deepCopy();
        cobranca.putObject("calendario").put("criacao", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString())
                .put("expiracao", pedido.path("calendario").path("expiracao").asLong());
        cobranca.put("txid", txid).put("revisao", 0).put("status", "ATIVA")
                .put("location", "pix.santander.com.br/qr/v2/" + UUID.nameUUIDFromBytes(txid.getBytes(StandardCharsets.UTF_8)));
        if (cobrancas.putIfAbsent(txid, cobranca) != null) {
            problema(exchange, 400, "Cobrança já existe", "Já existe cobrança com o txid " + txid);
            return;
        }
        sendJson(exchange, 201, cobranca);
    }

    private static void problema(HttpExchange exchange, int status, String titulo, String detalhe) throws IOException {
        sendJson(exchange, status, Map.of("type", "https://pix.bcb.gov.br/api/v2/error/CobOperacaoInvalida", "title", titulo,
                "status", status, "detail", detalhe));
    }
}
