package br.com.ralronex.stubs.cib;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of the Receita Federal's SINTER/CADURB API of the Cadastro Imobiliário Brasileiro (CibTokenAccessService,
 * CadurbClient): {base}/v1/keycloak/oidc/token gives a client_credentials token to the client of HTTP Basic
 * {@value #CLIENT_ID}/{@value #CLIENT_SECRET} (any other: 401); POST {base}/api/v1/{ibge}/ui with that bearer token
 * registers a municipality's unit (UI) by its DadosGeraisImovel.inscricaoImobiliaria and answers its new CIB code;
 * a unit it already holds is refused with 409, a payload without inscription or property type with 400;
 * GET {base}/api/v1/{ibge}/ui/{cib or inscription} answers a unit it holds, else 404. Its address is the entity's CIB
 * configuration (baseUrl, a database row): the setting below only tells the tests where it answers.
 */
public class CibStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.cib.url";
    public static final String CLIENT_ID = "tributos-cib";
    public static final String CLIENT_SECRET = "cib-stand-in-secret";

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Units held: IBGE code + "/" + inscription to the unit's answer. */
    private final Map<String, Map<String, Object>> unidades = new ConcurrentHashMap<>();
    private final AtomicLong sequencia = new AtomicLong();

    @Override
    public String name() {
        return "cib";
    }

    @Override
    public int defaultPort() {
        return 8220;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/v1/keycloak/oidc/token", this::token);
        server.createContext("/api/v1/", this::unidade);
    }

    private void token(HttpExchange exchange) throws IOException {
        String form = readText(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String esperado = "Basic " + Base64.getEncoder()
                .encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!esperado.equals(authorization)) {
            sendJson(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        if (!URLDecoder.decode(form, StandardCharsets.UTF_8).contains("grant_type=client_credentials")) {
            sendJson(exchange, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        String token = UUID.randomUUID().toString();
        // A token is never dropped from tokens, so it stays accepted for as long as this server
        // runs, although the answer gives it an expires_in of 300; under OAuth 2.0, expires_in is
        // the token's lifetime in seconds, and after it the token is no longer valid.
        tokens.add(token);
        sendJson(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 300));
    }

    private void unidade(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, Map.of("mensagem", "Token inválido"));
            return;
        }
        // /api/v1/{ibge}/ui[/{cib}]
        String[] partes = exchange.getRequestURI().getPath().split("/");
        if (partes.length < 5 || !"ui".equals(partes[4]) || !partes[3].matches("\\d{7}")) {
            sendJson(exchange, 404, Map.of("mensagem", "Município ou recurso não encontrado"));
            return;
        }
        String ibge = partes[3];
        if ("POST".equals(exchange.getRequestMethod()) && partes.length == 5) {
            incluir(exchange, ibge, readJson(exchange));
        } else if ("GET".equals(exchange.getRequestMethod()) && partes.length == 6) {
            Map<String, Object> unidade = unidades.values().stream()
                    .filter(u -> ibge.equals(u.get("ibge")) && (partes[5].equals(cib(u)) || partes[5].equals(
                            inscricao(u))))
                    .findFirst().orElse(null);
            sendJson(exchange, unidade == null ? 404 : 200, unidade == null
                    ? Map.of("mensagem", "UI não encontrada") : resposta(unidade, "UI encontrada"));
        } else {
            sendJson(exchange, 405, Map.of("mensagem", "Método não suportado"));
        }
    }

    private void incluir(HttpExchange exchange, String ibge, JsonNode payload) throws IOException {
        JsonNode dados = payload.path("DadosGeraisImovel");
        String inscricao = dados.path("inscricaoImobiliaria").asText("");
        if (inscricao.isBlank() || !dados.path("tipoImovel").canConvertToLong()) {
            sendJson(exchange, 400, Map.of("mensagem", "DadosGeraisImovel: inscricaoImobiliaria e tipoImovel são obrigatórios"));
            return;
        }
        Map<String, Object> unidade = new LinkedHashMap<>();
        unidade.put("id", sequencia.incrementAndGet());
        unidade.put("ibge", ibge);
        unidade.put("inscricaoImobiliaria", inscricao);
        unidade.put("cib", String.format("%s%07d", ibge.substring(0, 2), unidade.get("id")));
        if (unidades.putIfAbsent(ibge + "/" + inscricao, unidade) != null) {
            sendJson(exchange, 409, Map.of("mensagem", "UI já cadastrada para a inscrição " + inscricao));
            return;
        }
        sendJson(exchange, 201, resposta(unidade, "UI incluída"));
    }

    private static String cib(Map<String, Object> unidade) {
        return (String) unidade.get("cib");
    }

    private static String inscricao(Map<String, Object> unidade) {
        return (String) unidade.get("inscricaoImobiliaria");
    }

    private static Map<String, Object> resposta(Map<String, Object> unidade, String mensagem) {
        return Map.of("id", unidade.get("id"), "mensagem", mensagem, "uiIncluida", Map.of(
                "inscricaoImobiliaria", inscricao(unidade), "cib", Map.of("valor", cib(unidade), "situacao", "ATIVO")));
    }
}
