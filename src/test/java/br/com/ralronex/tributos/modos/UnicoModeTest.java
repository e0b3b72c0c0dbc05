/*
 * Runs the application with the Unico integration switched on and its datasource on a database of
 * its own. It then registers a person through the program and checks the result in three places:
 * the program's API, the pessoa table read over JDBC, and the Único service's own REST API. The
 * static block publishes the database URL as a system property, and the dynamic properties switch
 * the mode on and redirect spring.datasource.url.
 */
package br.com.ralronex.tributos.modos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Unico mode (ralronex.unico.enable: true), its own context on a database of its own: people are registered in the
 * Único (stand-in), which puts each contributor into the program's table of people.
 */
class UnicoModeTest extends IntegrationTest {

    private static final String DATABASE = emptied(Databases.beside("_unico"));

    static {
        // Set during class initialisation, so the property already exists when the test context is
        // built.
        System.setProperty("unico.tributos-database-url", DATABASE);
    }

    @DynamicPropertySource
    static void unicoProperties(DynamicPropertyRegistry registry) {
        registry.add("ralronex.unico.enable", () -> "true");
        registry.add("spring.datasource.url", () -> DATABASE);
    }

    @Test
    void personRegisteredThroughTheProgramIsKeptByTheUnicoAndReadBack() throws Exception {
        String cpf = "39053344705";
        // Creates vínculo 1 only when the GET gives no body, so a rerun on the same database does
        // not post it again.
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        JsonNode cadastro = api.post("/api/cadastros-avulso", Map.of("nome", "Maria Unico", "cnpjCpf", cpf,
                "tipoPessoa", "F")).ok();
        assertThat(cadastro.path("idCadastro").asLong()).isPositive();

        JsonNode pessoa = api.get("/api/pessoa?cnpjCpf=" + cpf).ok();
        assertThat(pessoa.path("id").asLong()).isEqualTo(cadastro.path("pessoa").asLong());
        // The name comes back upper-cased ("Maria Unico" becomes "MARIA UNICO"), so the stored
        // form is expected, not the posted one.
        assertThat(pessoa.path("nome").asText()).isEqualTo("MARIA UNICO");
        // idunico links the program's row to the Único record. A positive value shows the
        // registration reached that service, and it is the id fetched below.
        long idUnico = new JdbcTemplate(new SingleConnectionDataSource(DATABASE, "postgres", "", true)).queryForObject(
                "select idunico from pessoa where pessoa = ?", Long.class, pessoa.path("id").asLong());
        assertThat(idUnico).isPositive();

        String unico = STUBS.get("eureka-host") + "/unico-api";
        HttpClient http = HttpClient.newHttpClient();
        ObjectMapper json = new ObjectMapper();
        // Logs in with a fixed test user and takes id_token from the JSON reply as the bearer
        // token for the next call.
        String token = json.readTree(http.send(HttpRequest.newBuilder(URI.create(unico + "/api/authenticate"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"username\":\"teste\",\"password\":\"x\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body()).path("id_token").asText();
        JsonNode noUnico = json.readTree(http.send(HttpRequest.newBuilder(URI.create(unico + "/rest/pessoas/" + idUnico))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).body());
        // The record fetched by idunico must carry the same document number and be flagged as
        // contribuinte, which ties it to the row checked above.
        assertThat(noUnico.path("cnpjCpf").asText()).isEqualTo(cpf);
        assertThat(noUnico.path("contribuinte").asBoolean()).isTrue();
    }
}
