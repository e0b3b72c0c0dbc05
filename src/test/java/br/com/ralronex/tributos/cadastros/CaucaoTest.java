/*
 * Checks how cauções of the main entity are numbered, found and edited, all through the routes.
 * One caução type is created first so that the first caução can carry a kind. Two cauções are then
 * created in a row, and their numbers must be consecutive. The first one is then looked up by its
 * number under the entity header and by its id, and finally updated. The final reads show that an
 * update changes the alvará and the note but keeps the number.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 3 (cauções of the imobiliário register): a caução of the main entity gets the next number of the
 * entity, keeps its kinds, alvará and note, is found by its number and is edited without renumbering.
 */
class CaucaoTest extends IntegrationTest {

    @Test
    void caucaoIsNumberedPerEntityFoundByNumberAndEdited() {
        // The entity id returned here is sent as the "entidade" header for the lookup by number,
        // since numbers count per entity.
        long entidade = entidadePrincipal();
        long tipo = api.post("/api/tipos-caucao", Map.of("descricao", "Caução em dinheiro")).ok().path("id").asLong();

        JsonNode primeira = api.post("/api/caucoes/create", Map.of("numeroAlvara", "ALV-2026-1",
                "observacao", "Garantia de obra", "tiposCaucao", List.of(Map.of("id", tipo)))).ok();
        // This caução has no kinds. Its number must follow the first one's: if the first gets 7,
        // this one must get 8. That holds only if no other caução of the entity is created between
        // the two calls.
        JsonNode segunda = api.post("/api/caucoes/create", Map.of("numeroAlvara", "ALV-2026-2",
                "observacao", "Garantia de loteamento")).ok();
        long numero = primeira.path("caucao").asLong();
        assertThat(segunda.path("caucao").asLong()).isEqualTo(numero + 1);

        JsonNode porNumero = api.withHeader("entidade", String.valueOf(entidade)).get("/api/caucoes/caucao/" + numero).ok();
        assertThat(porNumero.path("id").asLong()).isEqualTo(primeira.path("id").asLong());

        long id = primeira.path("id").asLong();
        JsonNode dto = api.get("/api/caucoes/find/" + id).ok();
        assertThat(dto.path("observacao").asText()).isEqualTo("Garantia de obra");
        assertThat(dto.path("numeroAlvara").asText()).isEqualTo("ALV-2026-1");
        assertThat(values(dto.path("tiposCaucao"), "descricao")).containsExactly("Caução em dinheiro");

        // The update body carries no "caucao" field, and the read after it shows the number stays
        // as it was.
        api.put("/api/caucoes/update/" + id, Map.of("id", id, "numeroAlvara", "ALV-2026-1A",
                "observacao", "Garantia de obra ampliada", "tiposCaucao", List.of(Map.of("id", tipo)))).ok();
        JsonNode editada = api.get("/api/caucoes/find/" + id).ok();
        assertThat(editada.path("caucao").asLong()).isEqualTo(numero);
        assertThat(editada.path("numeroAlvara").asText()).isEqualTo("ALV-2026-1A");
        assertThat(editada.path("observacao").asText()).isEqualTo("Garantia de obra ampliada");
    }
}
