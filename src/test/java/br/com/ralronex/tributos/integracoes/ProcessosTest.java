/*
 * Checks process lookups against gateways that read JSON files. Each test writes its processes
 * with Jackson into a directory named by a STUBS setting, then calls the program's API and
 * compares the answer. The SEI test writes under a subdirectory named by the entity's Único id.
 * The other two write one file per process into a flat directory. The last test switches the
 * entity's origin parameter and restores it in a finally block, so the tests after it see the
 * protocolo origin again.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 72 (processos SEI, protocolo): a SEI process is looked up by its number at the processes gateway (its
 * stand-in) for the principal entity, which the gateway knows by its Único id; a number the SEI does not hold answers
 * 404. The processes consulted are the protocolo's (the origin when the entity's parameter names none), searched by
 * the requester's name or by number, newest year first; or the processo digital's when the parameter names it,
 * searched by number or by a part of number/year.
 */
class ProcessosTest extends IntegrationTest {

    /**
     * Used to set and read entity ids that these tests need directly in the database.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void seiProcessIsFoundByItsNumber() throws IOException {
        long entidade = entidadePrincipal();
        // Sets the Único id only where none is set yet. The read at 476 then gets whichever id the
        // entity has, so the folder at 477 matches it either way.
        jdbc.update("update entidade set idunico = 992100 where entidade = ? and idunico is null", entidade);
        long idUnico = jdbc.queryForObject("select idunico from entidade where entidade = ?", Long.class, entidade);
        Path pasta = Path.of(STUBS.get("sei.stand-in.dir"), String.valueOf(idUnico));
        Files.createDirectories(pasta);
        // The file name is the process number with its dot as an underscore. The route at 484
        // takes the number with the dot.
        new ObjectMapper().writeValue(pasta.resolve("99210_000001-2026.json").toFile(), Map.of(
                "idProcesso", "992101", "numeroProcesso", "99210.000001-2026", "titulo", "Revisão de IPTU",
                "data", "2026-03-02", "tipo", Map.of("idTipoProcedimento", "7", "nome", "Tributário: Revisão"),
                "assuntos", List.of(Map.of("codigo", "05.1", "descricao", "IPTU"))));

        JsonNode processo = api.get("/api/integracao-processos/processo-sei/99210.000001-2026").ok();
        assertThat(processo.path("titulo").asText()).isEqualTo("Revisão de IPTU");
        assertThat(processo.path("tipo").path("nome").asText()).isEqualTo("Tributário: Revisão");
        assertThat(processo.path("data").asText()).isEqualTo("2026-03-02");

        // A number with no file answers 404 with "não localizado".
        Api.Response desconhecido = api.get("/api/integracao-processos/processo-sei/99210.000999-2026");
        assertThat(desconhecido.status()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(desconhecido.body()).contains("não localizado");
    }

    @Test
    void protocolProcessesAreSearchedByRequesterOrNumber() throws IOException {
        entidadePrincipal();
        // Protocolo processes are flat files named number-year.
        Path pasta = Path.of(STUBS.get("protocolo.stand-in.dir"));
        Files.createDirectories(pasta);
        ObjectMapper json = new ObjectMapper();
        // Two processes share a requester across years 2025 and 2026. A third has another
        // requester.
        json.writeValue(pasta.resolve("992131-2025.json").toFile(), processo(992131, 2025, "Heloísa Protocolada"));
        json.writeValue(pasta.resolve("992132-2026.json").toFile(), processo(992132, 2026, "Heloísa Protocolada"));
        json.writeValue(pasta.resolve("992133-2026.json").toFile(), processo(992133, 2026, "Ígor Protocolado"));

        // No entity parameter is set here, so the origin reads PROTOCOLO.
        assertThat(api.get("/api/processos/consulta/origem").ok().asText()).isEqualTo("PROTOCOLO");
        // The lower-case "protocolada" matches the capitalized name, so the search ignores case.
        // The other requester's name ends in "-ado" and does not match. The two hits come newest
        // year first: 2026, then 2025.
        JsonNode porNome = api.get("/api/processos/consulta?search=protocolada").ok().path("content");
        assertThat(values(porNome, "numeroExercicio")).containsExactly("992132/2026", "992131/2025");
        assertThat(values(porNome, "origem")).containsOnly("PROTOCOLO");
        // A full number finds only its own process, and the type's description comes from the
        // fixture's "tipo".
        JsonNode porNumero = api.get("/api/processos/consulta?search=992133").ok().path("content");
        assertThat(values(porNumero, "numeroExercicio")).containsExactly("992133/2026");
        assertThat(porNumero.get(0).path("tipo").path("descricao").asText()).isEqualTo("Requerimento");
    }

    @Test
    void digitalProcessesAreConsultedWhenTheEntityNamesThatOrigin() throws IOException {
        long entidade = entidadePrincipal();
        Path pasta = Path.of(STUBS.get("processo-digital.stand-in.dir"));
        Files.createDirectories(pasta);
        ObjectMapper json = new ObjectMapper();
        json.writeValue(pasta.resolve("992141.json").toFile(), digital("9d1e0c52-0000-4000-8000-000000992141", 992141,
                "Isenção de IPTU"));
        json.writeValue(pasta.resolve("992142.json").toFile(), digital("9d1e0c52-0000-4000-8000-000000992142", 992142,
                "Alvará"));

        // A mutable HashMap, so the id can be added before the PUT that restores the parameter.
        Map<String, Object> parametro = new java.util.HashMap<>(Map.of("entidade", entidade, "modulo", "05",
                "parametro", "ORIGEMCONSULTAPROCESSO", "valor", "PROCESSO_DIGITAL"));
        long id = api.post("/api/parametros-entidade", parametro).ok().path("id").asLong();
        // The finally block puts the value back to PROTOCOLO rather than deleting the parameter.
        try {
            assertThat(api.get("/api/processos/consulta/origem").ok().asText()).isEqualTo("PROCESSO_DIGITAL");
            // numeroExercicio comes from the fixture's numberYear, and descricaoAssunto from its
            // subject name.
            JsonNode porNumero = api.get("/api/processos/consulta?search=992142").ok().path("content");
            assertThat(values(porNumero, "numeroExercicio")).containsExactly("992142/2026");
            assertThat(values(porNumero, "descricaoAssunto")).containsExactly("Alvará");
            assertThat(values(porNumero, "origem")).containsOnly("PROCESSO_DIGITAL");
            // "99214" begins both numbers, yet it finds nothing: a part of the number alone
            // matches no process. "/2026", a part of number/year, matches both.
            JsonNode porParte = api.get("/api/processos/consulta?search=99214").ok().path("content");
            assertThat(porParte).isEmpty();
            JsonNode porAno = api.get("/api/processos/consulta?search=/2026").ok().path("content");
            assertThat(values(porAno, "numero")).contains("992141", "992142");
        } finally {
            parametro.put("id", id);
            parametro.put("valor", "PROTOCOLO");
            api.put("/api/parametros-entidade/" + id, parametro).ok();
        }
    }

    /**
     * Digital processes use English keys. All of them are in 2026, and numberYear is built as
     * number + "/2026".
     */
    private static Map<String, Object> digital(String id, long numero, String assunto) {
        return Map.of("id", id, "number", numero, "year", 2026, "numberYear", numero + "/2026",
                "processType", Map.of("id", 7, "name", "Requerimento digital"), "subject", Map.of("name", assunto));
    }

    /**
     * A protocolo process opened on February 1 of its year, with type "Requerimento".
     */
    private static Map<String, Object> processo(long numero, long ano, String requerente) {
        return Map.of("numero", numero, "ano", ano, "requerente", requerente, "dataAbertura", ano + "-02-01",
                "assunto", "Revisão de lançamento", "tipo", Map.of("id", 3, "descricao", "Requerimento"));
    }
}
