/*
 * Calls the API in a set order. A new type's next code is 1. After code 5 is stored for the
 * auditor type, that type's next code is 6 while the agent type's stays 1. The agent type then
 * also takes 5, and a second 5 under the auditor type is refused with its message.
 */
package br.com.ralronex.tributos.fiscalizacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Job of group 45 (fiscais of the auto de infração): the next code of a fiscal is numbered per type of fiscal, and a
 * code is used once per type.
 */
class FiscalTest extends IntegrationTest {

    @Test
    void fiscalCodesAreNumberedAndUniquePerType() {
        long auditor = api.post("/api/tipos-fiscal", Map.of("descricao", "Auditor fiscal")).ok().path("id").asLong();
        long agente = api.post("/api/tipos-fiscal", Map.of("descricao", "Agente de posturas")).ok().path("id").asLong();
        assertThat(api.get("/api/fiscais/codigo/" + auditor).ok().asLong()).isEqualTo(1);

        api.post("/api/fiscais", fiscal(auditor, 5, "Ana Auditora")).ok();
        // The next code follows the highest code stored, not the count of fiscais: one fiscal
        // holding code 5 gives 6, not 2.
        assertThat(api.get("/api/fiscais/codigo/" + auditor).ok().asLong()).isEqualTo(6);
        assertThat(api.get("/api/fiscais/codigo/" + agente).ok().asLong()).isEqualTo(1);

        api.post("/api/fiscais", fiscal(agente, 5, "Bruno Agente")).ok();
        // The same request is posted twice so that the status and the message can each be checked.
        assertThat(api.post("/api/fiscais", fiscal(auditor, 5, "Carla Auditora")).status()).isNotEqualTo(HttpStatus.OK);
        assertThat(api.post("/api/fiscais", fiscal(auditor, 5, "Carla Auditora")).body())
                .contains("Já existe um fiscal com o código 5 e o tipo " + auditor);
    }

    private static Map<String, Object> fiscal(long tipo, long codigo, String nome) {
        return Map.of("tipo", Map.of("id", tipo), "fiscal", codigo, "nome", nome);
    }
}
