/*
 * Saves the inscrição layout first, then builds a district, a sector, a condominium and two
 * quadras in that order. Each later POST refers to what the earlier ones made: the sector names
 * the district by its code, and the condominium and quadras embed the sector read back from its
 * own route. Uniqueness is checked on create for sectors and on update for quadras. The guia
 * amarela test relies on no feature toggle being on for the tenant. configurarInscricao and item
 * build the layout body, one map per part holding a label, a size and an active flag.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of groups 1, 3, 13 and 14: the configuration of the inscrição cadastral (labels and sizes of its parts),
 * the districts, sectors and quadras of the territory, unique by their codes, a condominium of a sector, and the guia
 * amarela's feature switch.
 */
class TerritorioTest extends IntegrationTest {

    @Test
    void inscricaoCadastralIsConfiguredAndSectorsAreUniqueByCode() {
        // Runs first, so the values read back below (quadra size 3, separator '.') are the ones
        // just saved.
        configurarInscricao();
        JsonNode configuracao = api.get("/api/inscricao-cadastral/configuracao").ok();
        assertThat(configuracao.path("setor").path("descricao").asText()).isEqualTo("Setor");
        assertThat(configuracao.path("quadra").path("tamanho").asInt()).isEqualTo(3);
        assertThat(configuracao.path("caractereSeparador").asText()).isEqualTo(".");
        // Only the sign of the total size is checked, not an exact figure.
        assertThat(api.get("/api/inscricao-cadastral/inscricao-cadastral-size").ok().path("inscricaoCadastralSize").asInt())
                .isPositive();

        api.post("/api/distritos", Map.of("distrito", "77", "descricao", "Distrito sede")).ok();
        // The district is referred to by its code 77, not by its id.
        long setor = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "77"), "setor", "005",
                "descricao", "Setor central")).ok().path("id").asLong();

        JsonNode found = api.get("/api/setores?distrito=77&setor=005").ok();
        assertThat(found.path("id").asLong()).isEqualTo(setor);
        assertThat(found.path("descricao").asText()).isEqualTo("Setor central");

        Api.Response duplicate = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "77"), "setor", "005",
                "descricao", "Outro"));
        // Only a non-OK status is asserted, so the exact error status is left open; the message
        // names both codes.
        assertThat(duplicate.status()).isNotEqualTo(HttpStatus.OK);
        assertThat(duplicate.body()).contains("Distrito: 77, Setor: 005 já existe.");

        // a condominium of the sector (group 3), found by the codes of district, sector and condominium
        JsonNode setorLido = api.get("/api/setores/" + setor).ok();
        // The whole sector node read back is embedded in the condominium, rather than a bare id.
        long condominio = api.post("/api/condominios", Map.of("setor", setorLido, "condominio", 12,
                "descricao", "Residencial das Flores")).ok().path("id").asLong();
        JsonNode condominioLido = api.get("/api/condominios?distrito=77&setor=005&condominio=12").ok();
        assertThat(condominioLido.path("id").asLong()).isEqualTo(condominio);
        assertThat(condominioLido.path("descricao").asText()).isEqualTo("Residencial das Flores");

        // the quadras of the sector are unique by their codes, also when one is edited
        api.post("/api/quadras", Map.of("setor", setorLido, "quadra", "101")).ok();
        // Cast to ObjectNode so that a copy of it can be edited for the updates below.
        ObjectNode quadra = (ObjectNode) api.post("/api/quadras", Map.of("setor", setorLido, "quadra", "102")).ok();
        String edicao = "/api/quadras/" + quadra.path("id").asLong();
        // deepCopy leaves the original untouched. The copy renames quadra 102 to 101, a code the
        // first quadra already holds, so the update is refused.
        assertThat(api.put(edicao, quadra.deepCopy().put("quadra", "101")).body())
                .contains("Distrito: 77, Setor: 005 e Quadra: 101 já existe.");
        // The unchanged node is accepted, showing that an edited row does not clash with its own
        // code.
        assertThat(api.put(edicao, quadra).ok().path("quadra").asText()).isEqualTo("102");
    }

    @Test
    void guiaAmarelaZonesAreRefusedWhileItsFeatureIsOff() {
        // the feature toggles come from the console service, which enables nothing here
        Api.Response zona = api.post("/api/guia-amarela/zona", Map.of("descricao", "Zona central"));
        assertThat(zona.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(zona.body()).contains("A feature Guia Amarela não está habilitada para este tenant.");
        // The refused POST stored nothing: the listing reports zero elements.
        assertThat(api.get("/api/guia-amarela/zona").ok().path("totalElements").asInt()).isZero();
    }

    private void configurarInscricao() {
        // quadricula is the only part sent inactive; the other five are active.
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1,
                "quadricula", item("Quadrícula", 2, false),
                "distrito", item("Distrito", 2, true),
                "setor", item("Setor", 3, true),
                "quadra", item("Quadra", 3, true),
                "lote", item("Lote", 4, true),
                "unidade", item("Unidade", 3, true),
                "caractereSeparador", ".")).ok();
    }

    private static Map<String, Object> item(String descricao, int tamanho, boolean ativo) {
        return Map.of("descricao", descricao, "tamanho", tamanho, "ativo", ativo);
    }
}
