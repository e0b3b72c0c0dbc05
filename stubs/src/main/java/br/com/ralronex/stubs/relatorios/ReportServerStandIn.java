package br.com.ralronex.stubs.relatorios;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stands in for the report server (ImpressaoRelatorioService, setting tributos.atributos-ambiente-service.
 * report-server-base-url), which renders the legacy AISE report definitions (relrelatoriosql: a principal SQL and
 * its sub-reports) into PDF. POST /api/report takes the request the program builds (modulo, tipoRelatorio,
 * relatorio, filtro, parametros, subRelatorios with their resolved SQL or internal data): it runs each sub-report's
 * SQL on the tenant's database (TRIBUTOS_DB_URL / SPRING_DATASOURCE_URL, as the program) and prints the report's
 * parameters and each sub-report's rows in a plain PDF ({@link PlainPdf}); the real server's layouts are not
 * rebuilt. A failing SQL answers 500 with the database's message.
 */
public class ReportServerStandIn extends StandIn {

    @Override
    public String name() {
        return "report-server";
    }

    @Override
    public int defaultPort() {
        return 8090;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("tributos.atributos-ambiente-service.report-server-base-url", url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/api/report", this::report);
    }

    private void report(HttpExchange exchange) throws IOException {
        JsonNode pedido = readJson(exchange);
        PlainPdf pdf = new PlainPdf();
        pdf.title("Relatório " + pedido.path("relatorio").asText() + " (módulo " + pedido.path("modulo").asText()
                + ", tipo " + pedido.path("tipoRelatorio").asText() + ")");
        for (JsonNode parametro : pedido.path("parametros")) {
            pdf.line(parametro.path("nome").asText() + ": " + parametro.path("valor").asText());
        }
        try {
            for (JsonNode sub : pedido.path("subRelatorios")) {
                pdf.title(sub.path("subReportName").asText(sub.path("tipoSql").asText()));
                if (sub.path("internalData").asBoolean()) {
                    pdf.line(sub.path("data").asText());
                } else {
                    for (Map<String, String> linha : Database.rows(sub.path("sqlText").asText())) {
                        pdf.line(Database.text(linha));
                    }
                }
            }
        } catch (SQLException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
            return;
        }
        send(exchange, 200, "application/pdf", pdf.bytes());
    }
}
