package br.com.ralronex.stubs.contabilidade;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the accounting module (contabilidade-api, behind the API gateway: {eureka-host}/contabilidade-api)
 * that TipoTributoFeignClient and RealizacaoReceitaTributosFeignClient call: it keeps the descriptions of the tax types that the program sends
 * (PUT /api/tipos-tributo/{codigo}/descricao, read back by GET /api/tipos-tributo/{codigo}) and the revenue
 * realized per tax and month that the accounting books, posted to /api/realizacao-receita-tributos as
 * {entidade, exercicio, codigoTributo, competencia, valor, devolucao}, answered by entity, exercise and month.
 */
public class ContabilidadeStandIn extends StandIn {

    private static final String BASE = "/contabilidade-api/api";

    private final Map<String, String> descricoes = new ConcurrentHashMap<>();
    private final List<JsonNode> realizacoes = new ArrayList<>();

    @Override
    public String name() {
        return "contabilidade";
    }

    @Override
    public int defaultPort() {
        return 8210;
    }

    @Override
    public String gatewayPath() {
        return "/contabilidade-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(BASE + "/tipos-tributo/", this::tipoTributo);
        server.createContext(BASE + "/realizacao-receita-tributos", this::realizacaoReceita);
    }

    private void tipoTributo(HttpExchange exchange) throws IOException {
        String[] partes = exchange.getRequestURI().getPath().substring((BASE + "/tipos-tributo/").length()).split("/");
        String codigo = partes[0];
        if ("PUT".equals(exchange.getRequestMethod()) && partes.length == 2 && "descricao".equals(partes[1])) {
            descricoes.put(codigo, readText(exchange));
            sendJson(exchange, 204, null);
        } else if ("GET".equals(exchange.getRequestMethod()) && partes.length == 1 && descricoes.containsKey(codigo)) {
            sendJson(exchange, 200, Map.of("codigo", codigo, "descricao", descricoes.get(codigo)));
        } else {
            sendJson(exchange, 404, Map.of("message", "Tipo de tributo " + codigo + " não encontrado"));
        }
    }

    private void realizacaoReceita(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode realizacao = readJson(exchange);
            synchronized (realizacoes) {
                realizacoes.add(realizacao);
            }
            sendJson(exchange, 201, realizacao);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        ArrayNode encontradas = JSON.createArrayNode();
        synchronized (realizacoes) {
            for (JsonNode realizacao : realizacoes) {
                if (realizacao.path("entidade").asText().equals(query.get("entidade"))
                        && realizacao.path("exercicio").asText().equals(query.get("exercicio"))
                        && realizacao.path("competencia").asText().equals(query.get("competencia"))) {
                    encontradas.addObject().put("codigoTributo", realizacao.path("codigoTributo").asLong())
                            .put("competencia", realizacao.path("competencia").asLong())
                            .put("valor", realizacao.path("valor").decimalValue())
                            .put("devolucao", realizacao.path("devolucao").asBoolean());
                }
            }
        }
        sendJson(exchange, 200, encontradas);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parametro : rawQuery.split("&")) {
                String[] nomeValor = parametro.split("=", 2);
                query.put(nomeValor[0], nomeValor.length > 1 ? URLDecoder.decode(nomeValor[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
