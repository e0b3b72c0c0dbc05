/*
 * Checks that a business register is prefilled from a protocol of Maringá's laudo service. The
 * three service parameters are set from STUBS, and the company and one partner are registered as
 * people. The laudo is then written as a JSON file in the configured folder, named after the
 * protocol with '/' turned into '-'. The protocol route reads that file and answers the register:
 * its person is the company, and only the partner with a document becomes an owner. A protocol
 * with a dash instead of a slash must get 400. parametro creates or updates each module 05
 * parameter, so reruns reuse the rows.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 4 (laudos of Maringá): a business register is prefilled from a protocol of Maringá's laudo service (its
 * stand-in): the register's person is the company's, its partners with a document become its owners (the first one
 * principal), and a protocol not in the form number/year is refused.
 */
class LaudoMaringaTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void businessRegisterIsPrefilledFromTheLaudo() throws IOException {
        // The parameters must be set before the route is called, since it takes the service's
        // address and login from them.
        parametro("SERVLAUDOMARINGAURL", STUBS.get("laudo-maringa.stand-in.url"));
        parametro("SERVLAUDOMARINGAUSER", STUBS.get("laudo-maringa.stand-in.username"));
        parametro("SERVLAUDOMARINGAPASSWORD", STUBS.get("laudo-maringa.stand-in.password"));
        String empresa = cnpj();
        String socio = cnpj();
        // both already people of the program (one registered anew would go to the AISE, tpessoas/incluir)
        api.post("/api/pessoa", Map.of("nome", "Padaria Pão Quente Ltda", "cnpjCpf", empresa)).ok();
        api.post("/api/pessoa", Map.of("nome", "Holding Pão Ltda", "cnpjCpf", socio)).ok();
        // The number is random below 1,000,000, so reruns write different files. For example,
        // "4521/<year>" is saved as "4521-<year>.json", and the register's laudo becomes 4521.
        String protocolo = ThreadLocalRandom.current().nextInt(1_000_000) + "/" + Year.now().getValue();
        Path pasta = Files.createDirectories(Path.of(STUBS.get("laudo-maringa.stand-in.dir")));
        // The second partner has no "cnpj", which is why the register below has exactly one owner.
        Map<String, Object> laudo = Map.of("cnpj_empresa", empresa, "nome", "Padaria Pão Quente Ltda",
                "fantasia", "Pão Quente", "endereco", "Avenida Brasil", "bairro", "Centro", "num", "1500",
                "cep", "87013000", "telefone", "4430001234", "ramo", "Padaria", "socios", List.of(
                        Map.of("cnpj", socio, "nome", "Holding Pão Ltda", "endereco", "Rua Um", "num", "10"),
                        Map.of("nome", "Sócio sem documento")));
        Files.writeString(pasta.resolve(protocolo.replace('/', '-') + ".json"),
                new ObjectMapper().writeValueAsString(laudo));

        JsonNode cadastro = api.get("/api/laudo-maringa/protocolo?id=" + protocolo).ok();
        assertThat(cadastro.path("pessoa").path("cnpjCpf").asText()).isEqualTo(empresa);
        assertThat(cadastro.path("laudo").asLong()).isEqualTo(Long.parseLong(protocolo.split("/")[0]));
        assertThat(cadastro.path("atividadePrincipal").asText()).isEqualTo("Padaria");
        assertThat(cadastro.path("proprietarios")).hasSize(1);
        assertThat(cadastro.path("proprietarios").get(0).path("principal").asBoolean()).isTrue();
        // Exactly one row per document, each with its first name, shows the route reused both
        // people and did not add new ones.
        assertThat(jdbc.queryForList("select nome from pessoa where cnpj_cpf in (?, ?) order by nome", String.class,
                empresa, socio)).containsExactly("Holding Pão Ltda", "Padaria Pão Quente Ltda");

        // The dash in place of '/' breaks the number/year form, so the protocol is refused before
        // any file is read.
        Api.Response invalido = api.get("/api/laudo-maringa/protocolo?id=123-2026");
        assertThat(invalido.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(invalido.body()).contains("Protocolo inválido. Formato esperado: 'número/ano'.");
    }

    /** Sets a general parameter of the tax module (05), made when missing. */
    private void parametro(String parametro, String valor) {
        // The answer can be null or lack an id when the parameter is missing; then it is created.
        // Otherwise it is updated under its id.
        JsonNode atual = api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro).json();
        if (atual == null || atual.path("id").isMissingNode()) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro, "valor", valor)).ok();
        } else {
            api.put("/api/parametros-gerais/" + atual.path("id").asLong(), Map.of("id", atual.path("id").asLong(),
                    "modulo", "05", "parametro", parametro, "valor", valor)).ok();
        }
    }
}
