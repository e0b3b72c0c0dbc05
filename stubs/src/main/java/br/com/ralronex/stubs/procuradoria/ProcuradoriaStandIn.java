package br.com.ralronex.stubs.procuradoria;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of the maker's procuradoria module (procuradoria-api, behind the API gateway: {eureka-host}/procuradoria-api),
 * which receives the petitions of fiscal execution (EnviaPeticaoProcuradoriaFeignClient). PUT
 * /procuradoria-api/api/arquivo-peticao takes a petition (peticaoProcuradoriaDTO: exercicio, documento, the id of its
 * PDF in the file storage, idArquivoPeticao, and its CDAs, cdas, each with the id of its PDF) and files it: a petition gets one id, kept for
 * it when it is sent again, and the answer is {idPeticaoProcuradoria}; a petition without number, file or CDAs, or a
 * CDA without file, is refused with 400. GET /procuradoria-api/api/arquivo-peticao lists the filed petitions. POST
 * /procuradoria-api/api/arquivo-peticao/cancelar (CancelarDocumentoDTO: documento, exercicio, observacaoCancelamento,
 * usuarioCancelamento) cancels a filed petition, which is then listed with its cancelamento; a petition it never
 * received is refused with 404, one cancelled already with 400.
 */
public class ProcuradoriaStandIn extends StandIn {

    private static final String PETICAO = "/procuradoria-api/api/arquivo-peticao";
    private static final String CANCELAR = PETICAO + "/cancelar";

    private final AtomicLong ids = new AtomicLong(500);

    /** Filed petitions by exercicio/documento: their id and the request. */
    private final Map<String, Long> idsPorPeticao = new ConcurrentHashMap<>();
    private final Map<Long, JsonNode> peticoes = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "procuradoria";
    }

    @Override
    public int defaultPort() {
        return 8181;
    }

    @Override
    public String gatewayPath() {
        return "/procuradoria-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(PETICAO, this::peticao);
        server.createContext(CANCELAR, this::cancelar);
    }

    private void peticao(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 200, new ArrayList<>(peticoes.values()));
            return;
        }
        if (!"PUT".equals(exchange.getRequestMethod()) || !PETICAO.equals(exchange.getRequestURI().getPath())) {
            sendJson(exchange, 404, Map.of("message", "Rota não atendida"));
            return;
        }
        JsonNode peticao = readJson(exchange).path("peticaoProcuradoriaDTO");
        List<String> erros = new ArrayList<>();
        if (!peticao.path("documento").canConvertToLong() || !peticao.path("exercicio").canConvertToLong()) {
            erros.add("Número e exercício da petição são obrigatórios");
        }
        if (peticao.path("idArquivoPeticao").asText().isBlank()) {
            erros.add("Arquivo da petição é obrigatório");
        }
        if (peticao.path("cdas").isEmpty()) {
            erros.add("A petição deve ter ao menos uma CDA");
        }
        for (JsonNode cda : peticao.path("cdas")) {
            if (cda.path("idArquivoS3").asText().isBlank()) {
                erros.add("CDA " + cda.path("nomeArquivo").asText() + " sem arquivo");
            }
        }
        if (!erros.isEmpty()) {
            sendJson(exchange, 400, Map.of("message", String.join("; ", erros)));
            return;
        }
        Long id = idsPorPeticao.computeIfAbsent(peticao.path("exercicio").asText() + "/" + peticao.path("documento").asText(),
                chave -> ids.incrementAndGet());
        peticoes.put(id, peticao);
        sendJson(exchange, 200, Map.of("idPeticaoProcuradoria", id));
    }

    private void cancelar(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 404, Map.of("message", "Rota não atendida"));
            return;
        }
        JsonNode cancelamento = readJson(exchange);
        Long id = idsPorPeticao.get(cancelamento.path("exercicio").asText() + "/" + cancelamento.path("documento").asText());
        if (id == null) {
            sendJson(exchange, 404, Map.of("message", "Petição " + cancelamento.path("documento").asText() + "/"
                    + cancelamento.path("exercicio").asText() + " não encontrada"));
            return;
        }
        ObjectNode peticao = (ObjectNode) peticoes.get(id);
        synchronized (peticao) {
            if (peticao.has("cancelamento")) {
                sendJson(exchange, 400, Map.of("message", "Petição já cancelada"));
                return;
            }
            peticao.set("cancelamento", cancelamento);
        }
        sendJson(exchange, 200, null);
    }
}
