/*
 * Drives the motivos-de-dedução endpoints end to end through the shared api client. It registers a
 * Paraná TCE operation type with classification 3 and shows that a short description is refused.
 * It then saves a motive linked to that operation and to a new deduction type, finds it by text
 * and by classification, and edits it. The map built by motivo is changed and reused across these
 * steps, so the final PUT carries the same entity, exercise, operation and deduction type as the
 * create.
 */
package br.com.ralronex.tributos.tributos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 15 (motivos de dedução/desconto): for an entity of Paraná a motive needs a 20-character
 * description; motives are found by text within entity and exercise, and by the classification of their TCE
 * operation; a motive without accounting movement may be edited.
 */
class MotivosDeducaoTest extends IntegrationTest {

    /**
     * The current year, so the autocomplete search by exercise matches the motive created in this
     * run.
     */
    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void motivesAreValidatedFoundAndEdited() {
        long entidade = entidadePrincipal();
        // Operation id 501 is fixed, and its classification 3 is the value the
        // por-tipo-operacao-tce search filters on later.
        api.post("/api/tipos-operacao-tce", Map.of("id", 501, "descricao", "Dedução da receita", "uf", "PR",
                "classificacaoOperacaoTce", 3)).ok();

        // "Isenção legal" has 13 characters, below the 20 required, so the create must answer 400
        // with the length message.
        Api.Response curto = api.post("/api/motivos-deducao", motivo(entidade, "Isenção legal"));
        assertThat(curto.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(curto.body()).contains("Descrição deve ter no mínimo 20 caracteres");

        long tipoDeducao = api.post("/api/tiposdeducao", Map.of("descricao", "Dedução legal")).ok().path("id").asLong();
        // "Isenção por lei municipal 123" has 29 characters, so it passes the length rule that
        // refused the earlier motive.
        Map<String, Object> motivo = motivo(entidade, "Isenção por lei municipal 123");
        motivo.put("tipoOperacaoTce", Map.of("id", 501));
        motivo.put("tipoDeducao", Map.of("id", tipoDeducao));
        long id = api.post("/api/motivos-deducao", motivo).ok().path("id").asLong();

        // The search text is upper case while the stored description is mixed case, so this
        // expects a match that ignores case; containsExactly also requires that no other motive of
        // this entity and exercise matches.
        JsonNode porTexto = api.get("/api/motivos-deducao/autocomplete-simplificado?exercicio=" + EXERCICIO
                + "&entidade=" + entidade + "&descricao=LEI MUNICIPAL").ok();
        assertThat(values(porTexto.path("content"), "id")).containsExactly(String.valueOf(id));
        JsonNode porTce = api.get("/api/motivos-deducao/por-tipo-operacao-tce?search=isenção&tipoTce=3").ok();
        assertThat(values(porTce, "id")).containsExactly(String.valueOf(id));
        // The same text under classification 4 finds nothing, which shows the filter uses the
        // classification of the linked operation and not the text alone.
        assertThat(api.get("/api/motivos-deducao/por-tipo-operacao-tce?search=isenção&tipoTce=4").ok()).isEmpty();

        // The motive was just created and has no accounting movement, so edit validation must
        // answer OK before the PUT is sent.
        api.post("/api/motivos-deducao/" + id + "/valida-edicao", null).ok();
        motivo.put("descricao", "Isenção por lei municipal 456");
        api.put("/api/motivos-deducao/" + id, motivo).ok();
        assertThat(api.get("/api/motivos-deducao/" + id).ok().path("descricao").asText())
                .isEqualTo("Isenção por lei municipal 456");
    }

    /**
     * Returns a mutable HashMap because the test adds tipoOperacaoTce and tipoDeducao and changes
     * descricao later; a Map.of result would refuse those puts.
     */
    private static Map<String, Object> motivo(long entidade, String descricao) {
        Map<String, Object> motivo = new HashMap<>();
        motivo.put("entidade", entidade);
        motivo.put("exercicio", EXERCICIO);
        motivo.put("descricao", descricao);
        return motivo;
    }
}
