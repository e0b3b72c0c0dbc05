/*
 * Prints a repository report through /api/report/execute. The test first stores a revenue forecast
 * for a fixed exercise. It then saves a report definition (one integer parameter and an SQL query
 * over the forecast table) in the report repository service over plain HTTP. Next it links that
 * definition to the internal type LANCAMENTO_X_ARRECADACAO through config-relatorio. These steps
 * must come before execution, or the type has no configuration and the query finds no row. A type
 * left unconfigured is refused with 400 and a message naming it.
 */
package br.com.ralronex.tributos.relatorios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Group 62 (relatórios do repositório): an internal report type is configured with a report of the report
 * repository (its stand-in), and /api/report/execute prints it through the report executor with the values given
 * to its parameters; a type without configuration is refused.
 */
class ReportExecutorTest extends IntegrationTest {

    /**
     * The exercise of the forecast row and the value given to the query's :exercicio parameter.
     */
    private static final long EXERCICIO = 2016;

    /**
     * Supplies the datasource properties copied into system properties below.
     */
    @Autowired
    private Environment environment;

    @Test
    void configuredInternalReportIsPrintedWithItsParameters() throws Exception {
        long entidade = entidadePrincipal();
        // the report executor's stand-in reads the tenant's database: the program's
        for (String propriedade : List.of("spring.datasource.url", "spring.datasource.username", "spring.datasource.password")) {
            // System properties are JVM-wide, so the report executor running in this JVM reads the
            // program's datasource; a missing property becomes an empty string, and the settings
            // stay in place for later tests.
            System.setProperty(propriedade, environment.getProperty(propriedade, ""));
        }
        // The forecast is keyed by entity and exercise and carries one monthly entry; its
        // lancamentoAnual and valorArrecadar are the columns the query selects.
        api.post("/api/previsao-arrecadacao", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO),
                "lancamentoAnual", "5400000.00", "valorArrecadar", "5000000.00", "previsaoArrecadacaoMes",
                List.of(Map.of("id", Map.of("mes", 1), "arrecadacaoTotal", "400000.00")))).ok();
        // A fresh UUID gives each run its own definition in the repository.
        UUID relatorio = UUID.randomUUID();
        // The parameter name exercicio matches both the :exercicio placeholder in the SQL and the
        // key in paramsValues; its caption Exercício is what the PDF prints.
        repositorio(Map.of("id", relatorio, "name", "Lançamento x Arrecadação", "modulo", "OXY_TRIBUTOS",
                "params", List.of(Map.of("id", UUID.randomUUID(), "name", "exercicio", "caption", "Exercício",
                        "inputType", "INTEGER")),
                "reportQuery", Map.of("sql", "select exercicio, lancamentoanual, valorarrecadar from "
                        + "tribprevisaoarrecadacao where exercicio = :exercicio")));
        // Maps the internal report type to the definition's UUID; without this step the execution
        // would be refused like the type at 371.
        api.post("/api/config-relatorio", Map.of("tipoRelatorio", "LANCAMENTO_X_ARRECADACAO", "relatorio", relatorio)).ok();

        // paramsValues is keyed by parameter name, each value wrapped as an object with a value
        // field.
        byte[] pdf = api.bytes(HttpMethod.POST, "/api/report/execute", Map.of("tipoRelatorio", "LANCAMENTO_X_ARRECADACAO",
                "paramsValues", Map.of("exercicio", Map.of("value", EXERCICIO))));
        try (PDDocument document = PDDocument.load(pdf)) {
            // The print shows the report name, then caption: value for the parameter, then column:
            // value for each selected column.
            assertThat(new PDFTextStripper().getText(document)).contains("Lançamento x Arrecadação",
                    "Exercício: " + EXERCICIO, "lancamentoanual: 5400000.00", "valorarrecadar: 5000000.00");
        }

        // PARECER_RESTITUICAO has no configuration row in this test.
        Api.Response semConfiguracao = api.post("/api/report/execute", Map.of("tipoRelatorio", "PARECER_RESTITUICAO"));
        assertThat(semConfiguracao.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semConfiguracao.body()).contains("Não existe configuração para o tipo de relatório PARECER_RESTITUICAO");
    }

    /** Keeps a report definition in the report repository's stand-in. */
    private static void repositorio(Map<String, Object> relatorio) throws Exception {
        // The base URL is taken from the STUBS map of IntegrationTest.
        String url = STUBS.get("eureka-host") + "/repository-api/api/report";
        // Posts the definition as JSON with the JDK HTTP client and reads the answer as a string.
        HttpResponse<String> resposta = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(relatorio))).build(),
                HttpResponse.BodyHandlers.ofString());
        JsonNode salvo = new ObjectMapper().readTree(resposta.body());
        // The saved id must echo the UUID that was sent, which shows the definition is kept under
        // that key.
        assertThat(salvo.path("id").asText()).isEqualTo(String.valueOf(relatorio.get("id")));
    }
}
