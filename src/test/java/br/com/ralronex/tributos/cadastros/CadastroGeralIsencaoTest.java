/*
 * Drives the exemption routes end to end against one avulso register: an exemption kind is posted,
 * an exemption built by isencao is granted, read back by register, replaced with a PUT, and
 * finally deleted, with a post for a register that does not exist rejected in between. Each read
 * checks the write just before it, so the steps must keep this order; the id taken from the first
 * POST is what the PUT and DELETE address.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 1 (isenções of a register): an exemption is granted to an existing register for a span of years,
 * its span and reason are changed, and it is withdrawn; a register that does not exist gets none.
 */
class CadastroGeralIsencaoTest extends IntegrationTest {

    @Test
    void exemptionOfARegisterIsGrantedChangedAndWithdrawn() {
        long cadastro = cadastroAvulso("Ana Isenta", "39053344705");
        long tipo = api.post("/api/isencoes", Map.of("descricao", "Isenção de aposentado")).ok().path("id").asLong();

        // The exemption spans 2026 (fixed in isencao) to 2030, the end year the next read checks.
        long id = api.post("/api/cadastro-geral-isencao", isencao(cadastro, tipo, 2030, "Aposentada"))
                .ok().path("id").asLong();
        JsonNode isencoes = api.get("/api/cadastro-geral-isencao/por-cadastro/" + cadastro).ok();
        assertThat(values(isencoes, "id")).containsExactly(String.valueOf(id));
        assertThat(isencoes.path(0).path("fimIsencao").asLong()).isEqualTo(2030);

        api.put("/api/cadastro-geral-isencao/" + id, isencao(cadastro, tipo, 2032, "Aposentada por invalidez")).ok();
        JsonNode alterada = api.get("/api/cadastro-geral-isencao/por-cadastro/" + cadastro).ok().path(0);
        assertThat(alterada.path("fimIsencao").asLong()).isEqualTo(2032);
        assertThat(alterada.path("motivoIsencao").asText()).isEqualTo("Aposentada por invalidez");

        // Register 987654 is taken as absent; only the body text is checked, not the status.
        assertThat(api.post("/api/cadastro-geral-isencao", isencao(987654, tipo, 2030, "Sem cadastro")).body())
                .contains("possível encontrar cadastro com o id 987654.");

        api.delete("/api/cadastro-geral-isencao/" + id).ok();
        // After the delete the register's list is expected to be empty, which only holds because
        // this test granted the only exemption on it.
        assertThat(api.get("/api/cadastro-geral-isencao/por-cadastro/" + cadastro).ok()).isEmpty();
    }

    /**
     * Both references go as nested objects holding only an id; anoIsencao and valorReducaoImposto
     * are fixed, so a POST and a PUT differ only in end year and reason.
     */
    private static Map<String, Object> isencao(long cadastro, long tipo, int fim, String motivo) {
        Map<String, Object> isencao = new HashMap<>();
        isencao.put("cadastroGeral", Map.of("id", cadastro));
        isencao.put("isencao", Map.of("id", tipo));
        isencao.put("anoIsencao", 2026);
        isencao.put("fimIsencao", fim);
        isencao.put("motivoIsencao", motivo);
        isencao.put("valorReducaoImposto", 100);
        return isencao;
    }
}
