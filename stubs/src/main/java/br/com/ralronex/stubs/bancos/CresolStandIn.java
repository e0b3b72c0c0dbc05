package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import static br.com.ralronex.stubs.bancos.Febraban.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Cresol's boleto API that AutenticacaoCresolService and IntegracaoBoletoCresolService call for a convênio
 * of barcode type 17 (Cresol) registering online. Its routes, whose full addresses are the general parameters
 * URLTOKENCRESOL = /auth/token and URLAPICRESOL_REGISTRAR = /cobranca/v1/boletos (database rows; the setting below
 * only tells the tests where it answers): the token route takes the client and the beneficiary's user and password
 * (grant password) or a refresh token it gave (grant refresh_token) and answers an access and a refresh token; the
 * registration route takes a list of titles (nosso número of 11 digits, payer document, value, due date) under a
 * bearer token and answers, for each, its bar code and linha digitável of bank 133 (the beneficiary's code is the
 * user's) and the nosso número's check digit. A title registered twice, an unknown token and a title without payer
 * or value are refused (400/401 with a message).
 */
public class CresolStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.cresol.url";

    public static final String TOKEN = "/auth/token";
    public static final String BOLETOS = "/cobranca/v1/boletos";


    /** Access and refresh tokens given, to the beneficiary's user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /** Registered titles: user/nosso número to bar code. */
    private final Map<String, String> titulos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "cresol";
    }

    @Override
    public int defaultPort() {
        return 8262;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(TOKEN, this::token);
        server.createContext(BOLETOS, this::boletos);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : readText(exchange).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String usuario = null;
        if (form.getOrDefault("client_id", "").isBlank() || form.getOrDefault("client_secret", "").isBlank()) {
            usuario = null;
        } else if ("password".equals(form.get("grant_type")) && !form.getOrDefault("username", "").isBlank()
                && !form.getOrDefault("password", "").isBlank()) {
            usuario = form.get("username");
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            usuario = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        }
        if (usuario == null) {
            sendJson(exchange, 401, Map.of("error", "invalid_grant", "error_description", "Credenciais inválidas"));
            return;
        }
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, usuario);
        refreshTokens.put(refresh, usuario);
        sendJson(exchange, 200, Map.of("access_token", token, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", 300, "refresh_expires_in", 1800, "scope", "read"));
    }

    private void boletos(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String usuario = tokens.get(bearer.replaceFirst("^Bearer ", ""));
        if (usuario == null) {
            sendJson(exchange, 401, Map.of("message", "Token inválido"));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, Map.of("message", "Método não permitido"));
            return;
        }
        String beneficiario = String.format("%010d", Math.abs(usuario.hashCode()) % 10_000_000_000L);
        List<Map<String, String>> resposta = new ArrayList<>();
        for (JsonNode titulo : readJson(exchange)) {
            String nossoNumero = titulo.path("nossoNumero").asText();
            BigDecimal valor = titulo.path("valorNominal").decimalValue();
            if (!nossoNumero.matches("\\d{11}") || valor.signum() <= 0 || titulo.path("docPagador").asLong() <= 0
                    || titulo.path("pagadorNome").asText().isBlank()) {
                sendJson(exchange, 400, Map.of("message", "Título inválido: nosso número, valor e pagador são obrigatórios ("
                        + nossoNumero + ")"));
                return;
            }
            String dvNossoNumero = mod11(nossoNumero, false);
            String campoLivre = "09" + nossoNumero + dvNossoNumero + beneficiario + "0";
            String fatorValor = fator(LocalDate.parse(titulo.path("dtVencimento").asText()))
                    + String.format("%010d", valor.movePointRight(2).longValueExact());
            String semDv = "1339" + fatorValor + campoLivre;
            String dv = mod11(semDv, true);
            String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
            if (titulos.putIfAbsent(usuario + "/" + nossoNumero, codigoBarras) != null) {
                sendJson(exchange, 400, Map.of("message", "Título com nosso número " + nossoNumero + " já registrado"));
                return;
            }
            String campo1 = "1339" + campoLivre.substring(0, 5);
            String campo2 = campoLivre.substring(5, 15);
            String campo3 = campoLivre.substring(15);
            // the linha digitável as the bank prints it, with its dots and spaces
            String linha = String.format("%s.%s %s.%s %s.%s %s %s", (campo1 + mod10(campo1)).substring(0, 5),
                    (campo1 + mod10(campo1)).substring(5), (campo2 + mod10(campo2)).substring(0, 5),
                    (campo2 + mod10(campo2)).substring(5), (campo3 + mod10(campo3)).substring(0, 5),
                    (campo3 + mod10(campo3)).substring(5), dv, fatorValor);
            resposta.add(Map.of("codigoBarras", codigoBarras, "linhaDigitavel", linha, "dvNossoNumero", dvNossoNumero,
                    "nossoNumero", nossoNumero));
        }
        sendJson(exchange, 201, resposta);
    }
}
