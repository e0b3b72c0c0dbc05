package br.com.ralronex.stubs.itau;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of Itaú's Pix API of charges with a due date (the BACEN "cobv" API, pix_recebimentos/v2) and of its OAuth
 * server, that IntegracaoBoletoItauService and ItauUtilsService call for a convênio of bank 341 that uses Pix. Their
 * addresses and client are the general parameters BOLETO_ITAU_OAUTH_URL (here /api/oauth/token),
 * BOLETO_ITAU_API_PIX_URL (here /pix_recebimentos/v2), BOLETO_ITAU_OAUTH_CLIENTID and BOLETO_ITAU_OAUTH_CLIENTSECRET
 * (database rows: the settings below only tell the tests where it answers and which client it knows). Routes: the
 * token route gives the known client (grant client_credentials) a signed JWT that expires in five minutes; PUT
 * cobv/{txid} creates the charge of a boleto (due date, value, Pix key, payer with CPF or CNPJ and name) and answers it
 * with its revision, status and Pix copia-e-cola (an EMV BR Code with the charge's location); PATCH cobv/{txid}
 * revises a charge that is still active (e.g. the bar code in infoAdicionais), raising its revision. Both need the
 * token (header x-sandbox-token or Authorization Bearer) and the client id in x-itau-apikey; a charge made twice, an
 * unknown charge and invalid fields are refused with BACEN problem details (title, status, detail, violacoes).
 */
public class ItauStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.itau.url";
    public static final String CLIENT_ID_SETTING = "stubs.itau.client-id";
    public static final String CLIENT_SECRET_SETTING = "stubs.itau.client-secret";

    public static final String OAUTH = "/api/oauth/token";
    public static final String PIX = "/pix_recebimentos/v2";

    static final String CLIENT_ID = "tributos-itau";
    static final String CLIENT_SECRET = "itau-stand-in-secret";

    private static final long TOKEN_SECONDS = 300;
    private static final String ERRO = "https://pix.bcb.gov.br/api/v2/error/";

    /** Charges by txid. */
    private final Map<String, ObjectNode> cobrancas = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "itau";
    }

    @Override
    public int defaultPort() {
        return 8250;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url, CLIENT_ID_SETTING, CLIENT_ID, CLIENT_SECRET_SETTING, CLIENT_SECRET);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(OAUTH, this::token);
        server.createContext(PIX + "/cobv/", this::cobv);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : readText(exchange).split("&")) {
            String[] kv = par.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"client_credentials".equals(form.get("grant_type"))) {
            sendJson(exchange, 400, Map.of("error", "unsupported_grant_type"));
        } else if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            sendJson(exchange, 401, Map.of("error", "invalid_client", "error_description", "Cliente ou segredo inválido"));
        } else {
            long agora = Instant.now().getEpochSecond();
            String corpo = base64(JSON.writeValueAsBytes(Map.of("alg", "HS256", "typ", "JWT"))) + "."
                    + base64(JSON.writeValueAsBytes(Map.of("sub", CLIENT_ID, "iat", agora, "exp", agora + TOKEN_SECONDS)));
            sendJson(exchange, 200, Map.of("access_token", corpo + "." + assinatura(corpo), "token_type", "Bearer",
                    "expires_in", TOKEN_SECONDS, "scope", "pix.cobv"));
        }
    }

    private void cobv(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            return;
        }
        String txid = exchange.getRequestURI().getPath().substring((PIX + "/cobv/").length());
        String metodo = exchange.getRequestMethod();
        if (!txid.matches("[a-zA-Z0-9]{26,35}")) {
            erro(exchange, 400, "CobVOperacaoInvalida", "Cobrança inválida.", "txid", "O txid deve ter de 26 a 35 caracteres alfanuméricos.");
        } else if ("PUT".equals(metodo)) {
            criar(exchange, txid);
        } else if ("PATCH".equals(metodo)) {
            revisar(exchange, txid);
        } else {
            erro(exchange, 405, "OperacaoInvalida", "Método não permitido.", null, null);
        }
    }

    private synchronized void criar(HttpExchange exchange, String txid) throws IOException {
        JsonNode pedido = readJson(exchange);
        String invalido = invalido(pedido, true);
        if (invalido != null) {
            erro(exchange, 400, "CobVOperacaoInvalida", "Cobrança inválida.", invalido.split("=")[0], invalido.split("=")[1]);
            return;
        }
        if (cobrancas.containsKey(txid)) {
            erro(exchange, 400, "CobVOperacaoInvalida", "Cobrança inválida.", "txid", "Já existe uma cobrança com o txid informado.");
            return;
        }
        ObjectNode cobranca = pedido.deepCopy();
        ((ObjectNode) cobranca.path("calendario")).put("criacao", Instant.now().toString());
        String location = exchange.getRequestHeaders().getFirst("Host") + PIX + "/qr/cobv/" + UUID.randomUUID().toString().replace("-", "");
        cobranca.put("txid", txid).put("revisao", 0).put("status", "ATIVA").put("location", location);
        cobranca.put("pixCopiaECola", brCode(location));
        cobrancas.put(txid, cobranca);
        sendJson(exchange, 201, cobranca);
    }

    private synchronized void revisar(HttpExchange exchange, String txid) throws IOException {
        JsonNode pedido = readJson(exchange);
        ObjectNode cobranca = cobrancas.get(txid);
        String invalido = invalido(pedido, false);
        if (cobranca == null) {
            erro(exchange, 404, "CobVNaoEncontrado", "Cobrança não encontrada.", null, "Não há cobrança com o txid " + txid + ".");
        } else if (!"ATIVA".equals(cobranca.path("status").asText())) {
            erro(exchange, 400, "CobVOperacaoInvalida", "Cobrança não está ativa.", "status", cobranca.path("status").asText());
        } else if (invalido != null) {
            erro(exchange, 400, "CobVOperacaoInvalida", "Cobrança inválida.", invalido.split("=")[0], invalido.split("=")[1]);
        } else {
            for (Iterator<Map.Entry<String, JsonNode>> campos = pedido.fields(); campos.hasNext(); ) {
                Map.Entry<String, JsonNode> campo = campos.next();
                if (List.of("calendario", "devedor", "valor", "chave", "solicitacaoPagador", "infoAdicionais").contains(campo.getKey())) {
                    cobranca.set(campo.getKey(), campo.getValue());
                }
            }
            cobranca.put("revisao", cobranca.path("revisao").asInt() + 1);
            sendJson(exchange, 200, cobranca);
        }
    }

    /** The first invalid field of a charge (all its required fields when it is made) as "field=reason"; null when valid. */
    private static String invalido(JsonNode cobranca, boolean nova) {
        if (nova || cobranca.has("calendario")) {
            try {
                LocalDate.parse(cobranca.path("calendario").path("dataDeVencimento").asText());
            } catch (DateTimeParseException e) {
                return "calendario.dataDeVencimento=Data de vencimento ausente ou inválida.";
            }
        }
        if ((nova || cobranca.has("valor")) && cobranca.path("valor").path("original").decimalValue().compareTo(BigDecimal.ZERO) <= 0) {
            return "valor.original=O valor deve ser maior que zero.";
        }
        if ((nova || cobranca.has("chave")) && cobranca.path("chave").asText("").isBlank()) {
            return "chave=A chave Pix do recebedor é obrigatória.";
        }
        JsonNode devedor = cobranca.path("devedor");
        if ((nova || cobranca.has("devedor")) && (devedor.path("nome").asText("").isBlank()
                || !devedor.path("cpf").asText("").matches("\\d{11}") && !devedor.path("cnpj").asText("").matches("\\d{14}"))) {
            return "devedor=O devedor deve ter nome e CPF ou CNPJ.";
        }
        for (JsonNode info : cobranca.path("infoAdicionais")) {
            if (info.path("nome").asText("").isBlank() || info.path("valor").asText("").isBlank()) {
                return "infoAdicionais=Cada informação adicional deve ter nome e valor.";
            }
        }
        return null;
    }

    /** The token of the known client (x-sandbox-token or Authorization Bearer, signed here and not expired) and its key. */
    private boolean autorizado(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-sandbox-token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && authorization != null) {
            token = authorization.replaceFirst("^Bearer ", "");
        }
        String[] partes = token == null ? new String[0] : token.split("\\.");
        boolean valido = partes.length == 3 && MessageDigest.isEqual(assinatura(partes[0] + "." + partes[1]).getBytes(StandardCharsets.UTF_8),
                partes[2].getBytes(StandardCharsets.UTF_8))
                && JSON.readTree(Base64.getUrlDecoder().decode(partes[1])).path("exp").asLong() > Instant.now().getEpochSecond();
        if (!valido) {
            erro(exchange, 401, "AcessoNegado", "Não autorizado.", null, "Token ausente, inválido ou expirado.");
        } else if (!CLIENT_ID.equals(exchange.getRequestHeaders().getFirst("x-itau-apikey"))) {
            erro(exchange, 403, "AcessoNegado", "Acesso negado.", "x-itau-apikey", "Chave de API desconhecida.");
        }
        return valido && CLIENT_ID.equals(exchange.getRequestHeaders().getFirst("x-itau-apikey"));
    }

    private static void erro(HttpExchange exchange, int status, String tipo, String titulo, String propriedade, String razao)
            throws IOException {
        ObjectNode erro = JSON.createObjectNode().put("type", ERRO + tipo).put("title", titulo).put("status", status);
        if (propriedade == null) {
            erro.put("detail", razao);
        } else {
            erro.putArray("violacoes").addObject().put("razao", razao).put("propriedade", propriedade);
        }
        sendJson(exchange, status, erro);
    }

    /** The EMV BR Code of a dynamic Pix charge at this location (merchant data of the receiver, CRC16-CCITT at the end). */
    private static String brCode(String location) {
        String semCrc = "000201" + "010212" + campo("26", campo("00", "br.gov.bcb.pix") + campo("25", location))
                + "52040000" + "5303986" + "5802BR" + campo("59", "ITAU UNIBANCO SA") + campo("60", "SAO PAULO")
                + campo("62", campo("05", "***")) + "6304";
        int crc = 0xFFFF;
        for (byte b : semCrc.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return semCrc + String.format("%04X", crc & 0xFFFF);
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    private static String assinatura(String corpo) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CLIENT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return base64(mac.doFinal(corpo.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
