/*
 * Saves the main entity's CIB client twice, first with a secret and then with an empty one. It
 * checks both the API answers and the stored ciphertext, read over JDBC. A read for an entity with
 * no settings closes the test.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 70 (CIB): the entity's CIB client is saved with its secret encrypted; the secret is never answered back,
 * only whether one is kept, and saving again without a secret keeps the stored one.
 */
class IntegracaoCibTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void clientSecretIsStoredEncryptedAndNeverAnswered() {
        long entidade = entidadePrincipal();
        JsonNode salva = api.post("/api/cib-configuracao", configuracao(entidade, "segredo-cib-123")).ok();
        assertThat(salva.path("clientSecretConfigurado").asBoolean()).isTrue();
        // The secret is either absent or null in the answer; only the flag shows that one is kept.
        assertThat(salva.path("clientSecret").isNull() || salva.path("clientSecret").isMissingNode()).isTrue();
        String cifrado = jdbc.queryForObject("select clientsecretcifrado from tribcibconfiguracao where entidade = ?",
                String.class, entidade);
        assertThat(cifrado).isNotBlank().doesNotContain("segredo-cib-123");

        // An empty secret counts as none here, so the stored secret stays.
        api.post("/api/cib-configuracao", configuracao(entidade, "")).ok();
        JsonNode lida = api.get("/api/cib-configuracao/" + entidade).ok();
        assertThat(lida.path("clientId").asText()).isEqualTo("municipio-cib");
        assertThat(lida.path("clientSecretConfigurado").asBoolean()).isTrue();
        // The same ciphertext after the second save shows the secret was neither replaced nor
        // encrypted again.
        assertThat(jdbc.queryForObject("select clientsecretcifrado from tribcibconfiguracao where entidade = ?",
                String.class, entidade)).isEqualTo(cifrado);

        // An entity with no settings still answers OK, with the flag false.
        assertThat(api.get("/api/cib-configuracao/987654").ok().path("clientSecretConfigurado").asBoolean()).isFalse();
    }

    private static Map<String, Object> configuracao(long entidade, String segredo) {
        Map<String, Object> configuracao = new HashMap<>();
        configuracao.put("entidade", entidade);
        configuracao.put("clientId", "municipio-cib");
        configuracao.put("clientSecret", segredo);
        configuracao.put("baseUrl", "http://cib.invalid");
        return configuracao;
    }
}
