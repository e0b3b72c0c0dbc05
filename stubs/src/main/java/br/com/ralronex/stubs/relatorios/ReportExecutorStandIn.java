package br.com.ralronex.stubs.relatorios;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's report executor (report-executor-api, behind the API gateway:
 * {eureka-host}/report-executor-api), which ReportExecutorFeignClient and ModeloArquivoExecutorFeignClient call.
 * <ul>
 * <li>POST /report-executor-api/api/report-executor/execute prints the report it is sent in a plain PDF: its name,
 * each parameter's caption and value, each filter, then the rows of the SQL in its reportQuery ("sql"), run on the
 * tenant's database ({@link Database}) with each :name replaced by that parameter's or filter's value as an SQL
 * literal. The real executor's layouts (arquivos) are not rendered.</li>
 * <li>POST /report-executor-api/api/modelo-arquivo-executor/codigo/{codigo} keeps a file model ({name, sql});
 * POST .../codigo/{codigo}/execute answers {name, contentType text/csv, content} with the rows of its SQL, run with
 * the parameters posted (:Name), one line each, fields separated by ';'.</li>
 * </ul>
 */
public class ReportExecutorStandIn extends StandIn {

    private static final String EXECUTOR = "/report-executor-api/api/report-executor/execute";
    private static final String MODELO = "/report-executor-api/api/modelo-arquivo-executor/codigo/";

    private final Map<String, JsonNode> modelos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "report-executor";
    }

    @Override
    public int defaultPort() {
        return 8213;
    }

    @Override
    public String gatewayPath() {
        return "/report-executor-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(EXECUTOR, this::execute);
        server.createContext(MODELO, this::modelo);
    }

    private void execute(HttpExchange exchange) throws IOException {
        JsonNode pedido = readJson(exchange);
        PlainPdf pdf = new PlainPdf();
        pdf.title(pedido.path("name").asText());
        List<String[]> valores = new ArrayList<>();
        for (JsonNode param : pedido.path("params")) {
            pdf.line(param.path("caption").asText() + ": " + texto(param.path("value")));
            valores.add(new String[] {param.path("name").asText(), texto(param.path("value"))});
        }
        for (JsonNode filtro : pedido.path("filtros")) {
            pdf.line(filtro.path("name").asText() + " " + filtro.path("operator").asText() + " "
                    + texto(filtro.path("value")));
            valores.add(new String[] {filtro.path("name").asText(), texto(filtro.path("value"))});
        }
        String sql = pedido.path("reportQuery").path("sql").asText();
        try {
            if (!sql.isBlank()) {
                for (Map<String, String> linha : Database.rows(substituir(sql, valores))) {
                    pdf.line(Database.text(linha));
                }
            }
        } catch (SQLException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
            return;
        }
        send(exchange, 200, "application/pdf", pdf.bytes());
    }

    private void modelo(HttpExchange exchange) throws IOException {
        String caminho = exchange.getRequestURI().getPath().substring(MODELO.length());
        if (!caminho.endsWith("/execute")) {
            modelos.put(caminho.replace("/", ""), readJson(exchange));
            sendJson(exchange, 201, null);
            return;
        }
        JsonNode modelo = modelos.get(caminho.substring(0, caminho.indexOf('/')));
        if (modelo == null) {
            sendJson(exchange, 404, Map.of("message", "Modelo de arquivo não encontrado"));
            return;
        }
        List<String[]> valores = new ArrayList<>();
        readJson(exchange).fields().forEachRemaining(e -> valores.add(new String[] {e.getKey(), texto(e.getValue())}));
        try {
            StringBuilder conteudo = new StringBuilder();
            for (Map<String, String> linha : Database.rows(substituir(modelo.path("sql").asText(), valores))) {
                conteudo.append(String.join(";", linha.values())).append('\n');
            }
            sendJson(exchange, 200, Map.of("name", modelo.path("name").asText(), "contentType", "text/csv",
                    "content", conteudo.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (SQLException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
        }
    }

    private static String texto(JsonNode value) {
        return value.isMissingNode() || value.isNull() ? "" : value.isValueNode() ? value.asText() : value.toString();
    }

    /** Each :name of the SQL becomes that value as a quoted SQL literal (longest names first). */
    private static String substituir(String sql, List<String[]> valores) {
        valores.sort((a, b) -> b[0].length() - a[0].length());
        for (String[] valor : valores) {
            sql = sql.replace(":" + valor[0], "'" + valor[1].replace("'", "''") + "'");
        }
        return sql;
    }
}
