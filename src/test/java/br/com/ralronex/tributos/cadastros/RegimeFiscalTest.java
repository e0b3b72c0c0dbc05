/*
 * Runs the fiscal-regime routes in one ordered test: a create with an id the caller chooses, two
 * refused creates, an update and a delete. The regime helper builds every request body. The first
 * refused create depends on regime 71 already existing, and the second on no special-regime XSD
 * 999 being present.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Job of group 6: the fiscal regimes of the mobiliário register, whose code is given by the user (no repeated
 * code, no reference to a missing special-regime XSD), edited and deleted.
 */
class RegimeFiscalTest extends IntegrationTest {

    @Test
    void regimeIsCreatedOnceEditedAndDeleted() {
        JsonNode created = api.post("/api/regime-fiscal", regime(71, "Simples Nacional", true, false))
                .expect(HttpStatus.CREATED);
        // The id comes back as sent (71), not from a sequence.
        assertThat(created.path("id").asLong()).isEqualTo(71);
        assertThat(api.get("/api/regime-fiscal/71").ok().path("simplesNacional").asBoolean()).isTrue();

        // A second create with id 71 is refused with a message naming the repeated code.
        assertThat(api.post("/api/regime-fiscal", regime(71, "Outro", false, false)).body())
                .contains("Regime fiscal 71 já existe!");
        Map<String, Object> comXsd = regime(72, "Com XSD", false, false);
        // Points at XSD id 999 so that the create is refused with the missing-reference message.
        comXsd.put("issRegimeEspecialTributacaoXsd", Map.of("id", 999));
        assertThat(api.post("/api/regime-fiscal", comXsd).body()).contains("Regime especial XSD 999 não existe!");

        api.put("/api/regime-fiscal/71", regime(71, "MEI", true, true)).ok();
        JsonNode edited = api.get("/api/regime-fiscal/71").ok();
        assertThat(edited.path("descricao").asText()).isEqualTo("MEI");
        assertThat(edited.path("mei").asBoolean()).isTrue();

        api.delete("/api/regime-fiscal/71").expect(HttpStatus.NO_CONTENT);
        // A deleted regime reads back as an OK response with an empty body (a missing node), not
        // as 404.
        assertThat(api.get("/api/regime-fiscal/71").ok().isMissingNode()).isTrue();
        // Regime 72 reads the same way, showing that the create refused for its XSD stored
        // nothing.
        assertThat(api.get("/api/regime-fiscal/72").ok().isMissingNode()).isTrue();
    }

    /**
     * Returns a mutable HashMap so callers can add fields such as the XSD reference. issGeraDebito
     * is always the opposite of mei: regime(71, "MEI", true, true) sends issGeraDebito false.
     */
    private static Map<String, Object> regime(long id, String descricao, boolean simplesNacional, boolean mei) {
        Map<String, Object> regime = new HashMap<>();
        regime.put("id", id);
        regime.put("descricao", descricao);
        regime.put("issGeraDebito", !mei);
        regime.put("simplesNacional", simplesNacional);
        regime.put("mei", mei);
        regime.put("aliqZero", false);
        return regime;
    }
}
