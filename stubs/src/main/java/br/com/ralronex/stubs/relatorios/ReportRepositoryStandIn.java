package br.com.ralronex.stubs.relatorios;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's report repository (repository-api, behind the API gateway: {eureka-host}/repository-api),
 * which ReportFeignClient reads: POST /repository-api/api/report keeps a report definition (id, name, modulo, params,
 * filtros, reportQuery, arquivos; an id is given when it has none); GET /repository-api/api/report/{id} answers it.
 * The definitions are printed by the report executor ({@link ReportExecutorStandIn}).
 */
public class ReportRepositoryStandIn extends StandIn {

    private static final String REPORT = "/repository-api/api/report";

    private final Map<String, JsonNode> reports = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "report-repository";
    }

    @Override
    public int defaultPort() {
        return 8212;
    }

    @Override
    public String gatewayPath() {
        return "/repository-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(REPORT, this::report);
    }

    private void report(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            ObjectNode report = (ObjectNode) readJson(exchange);
            if (report.path("id").asText().isEmpty()) {
                report.put("id", UUID.randomUUID().toString());
            }
            reports.put(report.path("id").asText(), report);
            sendJson(exchange, 201, report);
            return;
        }
        JsonNode report = reports.get(exchange.getRequestURI().getPath().substring(REPORT.length()).replace("/", ""));
        if (report == null) {
            sendJson(exchange, 404, Map.of("message", "Relatório não encontrado"));
        } else {
            sendJson(exchange, 200, report);
        }
    }
}
