package br.com.ralronex.stubs.branef;

import br.com.ralronex.stubs.Jwt;
import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of Branef's API as the program's notification of a paid Branef boleto calls it (AutenticacaoBranefService,
 * BranefWebhookNotificacaoService), at the entity's Branef urlBase (POST /api/branef-configuracao): POST /api/v1/auth
 * with {login, senha} of its one client (settings below) answers {token, expiracao}, a signed JWT whose exp the
 * program reads, else 401; POST /api/v1/bill/webhooks/bill-payment (Bill Webhooks) takes, under that token (else
 * 401), a payment notification with X-Webhook-Delivery and X-Webhook-Timestamp: the company's CNPJ or CPF and name,
 * billValues (referenceId, valorOriginal, valorPago, dataVencimento), status and paymentInfo, and keeps it; one without
 * delivery id, company document, referenceId, paid value or status is refused with 400, a delivery received before with
 * 409. GET on that path lists the notifications kept, each with its delivery id.
 */
public class BranefStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.branef.url";
    public static final String LOGIN_SETTING = "stubs.branef.login";
    public static final String SENHA_SETTING = "stubs.branef.senha";

    static final String LOGIN = "municipio";
    static final String SENHA = "branef-stand-in";
    private static final String SEGREDO = "branef-stand-in-secret";
    private static final long VALIDADE_SEGUNDOS = 3600;

    private static final String AUTH = "/api/v1/auth";
    private static final String BILL_PAYMENT = "/api/v1/bill/webhooks/bill-payment";

    private final List<ObjectNode> notificacoes = new CopyOnWriteArrayList<>();

    @Override
    public String name() {
        return "branef";
    }

    @Override
    public int defaultPort() {
        return 8295;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url, LOGIN_SETTING, LOGIN, SENHA_SETTING, SENHA);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(AUTH, this::auth);
        server.createContext(BILL_PAYMENT, this::billPayment);
    }

    private void auth(HttpExchange exchange) throws IOException {
        JsonNode credenciais = readJson(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !LOGIN.equals(credenciais.path("login").asText())
                || !SENHA.equals(credenciais.path("senha").asText())) {
            sendJson(exchange, 401, Map.of("message", "Login ou senha inválidos"));
            return;
        }
        sendJson(exchange, 200, Map.of("token", Jwt.sign(LOGIN, VALIDADE_SEGUNDOS, SEGREDO),
                "expiracao", String.valueOf(VALIDADE_SEGUNDOS)));
    }

    private void billPayment(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 200, new ArrayList<>(notificacoes));
            return;
        }
        if (Jwt.subject(exchange.getRequestHeaders().getFirst("Authorization"), SEGREDO) == null) {
            sendJson(exchange, 401, Map.of("message", "Token ausente, inválido ou expirado"));
            return;
        }
        ObjectNode notificacao = (ObjectNode) readJson(exchange);
        String entrega = exchange.getRequestHeaders().getFirst("X-Webhook-Delivery");
        JsonNode empresa = notificacao.path("company");
        List<String> erros = new ArrayList<>();
        if (entrega == null || entrega.isBlank() || exchange.getRequestHeaders().getFirst("X-Webhook-Timestamp") == null) {
            erros.add("X-Webhook-Delivery e X-Webhook-Timestamp são obrigatórios");
        }
        if (empresa.path("cnpj").asText("").isBlank() && empresa.path("cpf").asText("").isBlank()) {
            erros.add("company.cnpj ou company.cpf é obrigatório");
        }
        if (notificacao.path("billValues").path("referenceId").asText("").isBlank()
                || !notificacao.path("billValues").path("valorPago").isNumber()) {
            erros.add("billValues.referenceId e billValues.valorPago são obrigatórios");
        }
        if (notificacao.path("status").asText("").isBlank()) {
            erros.add("status é obrigatório");
        }
        if (!erros.isEmpty()) {
            sendJson(exchange, 400, Map.of("message", String.join("; ", erros)));
            return;
        }
        synchronized (notificacoes) {
            if (notificacoes.stream().anyMatch(n -> entrega.equals(n.path("delivery").asText()))) {
                sendJson(exchange, 409, Map.of("message", "Entrega " + entrega + " já recebida"));
                return;
            }
            notificacoes.add(notificacao.put("delivery", entrega));
        }
        sendJson(exchange, 200, Map.of("message", "OK"));
    }
}
