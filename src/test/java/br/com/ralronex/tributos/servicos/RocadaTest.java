/*
 * Makes sure a default kind of roçada exists, then checks two things about it. A second default is
 * refused with 400 and a message naming the existing default's id. A non-default kind is accepted,
 * yet the padrao==true search still lists only the first default. The test then saves a roçada for
 * an avulso register whose lot names no kind, reads tribrocadacadastrotipo directly to find the
 * default kind with quantity 1, and finds the roçada by its processoSei. tipoPadrao is static,
 * takes the Api as a parameter, and creates the default only when the search finds none.
 */
package br.com.ralronex.tributos.servicos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 53 (roçada de terrenos): the kinds of roçada of the entity and exercise, one of them the default; a roçada
 * whose lots name no kind gets the default kind and quantity 1, and is found by the entity's search.
 */
class RocadaTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void rocadaLotsTakeTheDefaultKindAndOnlyOneKindIsDefault() {
        entidadePrincipal();
        // The default is fetched or made first, so the next post of another default always meets
        // an existing one.
        JsonNode padrao = tipoPadrao(api);
        Api.Response outroPadrao = api.post("/api/tipos-rocada", tipo("Roçada mecanizada", true, "1.80"));
        assertThat(outroPadrao.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outroPadrao.body()).contains("Já existe um Tipo de Roçada definido como padrão para o código "
                + padrao.path("id").asLong());
        // The same description without the default flag goes through; the search that follows
        // shows the refused post left no second default.
        api.post("/api/tipos-rocada", tipo("Roçada mecanizada", false, "1.80")).ok();
        assertThat(values(api.get("/api/tipos-rocada/search?search=padrao==true").ok().path("content"), "descricao"))
                .containsExactly(padrao.path("descricao").asText());

        cadastroAvulso("Terreno da Roçada Ltda", "70080090036");
        // The register's cadastroGeral number is read back through the mobile search by CPF, from
        // the first result.
        long cadastroGeral = api.post("/api/mobile/cadastros/search", Map.of("cpfCnpj", "70080090036")).ok()
                .path("content").get(0).path("cadastroGeral").asLong();
        // The lot map carries no tipo of roçada, which is the case this test is about.
        Map<String, Object> lote = new HashMap<>();
        lote.put("tipoCadastro", 9);
        lote.put("cadastroGeral", cadastroGeral);
        lote.put("areaLote", 360);
        lote.put("areaRocada", 300);
        lote.put("tipoTerreno", "V");
        lote.put("dataRocada", LocalDate.now().toString());
        Map<String, Object> rocada = new HashMap<>();
        rocada.put("dataLancamento", LocalDate.now().toString());
        rocada.put("dataVencimento", LocalDate.now().plusDays(30).toString());
        rocada.put("processoSei", "SEI-2026-77");
        rocada.put("cadastros", List.of(lote));
        JsonNode salva = api.post("/api/rocadas", rocada).ok();
        // The kind and quantity are read from the table itself; the saved roçada's answer supplies
        // only the rocada and exercicio keys for the query.
        Map<String, Object> tipoDoLote = jdbc.queryForMap("select idtiporocada, quantidade from tribrocadacadastrotipo"
                + " where rocada = ? and exercicio = ? and cadastrogeral = ?", salva.path("rocada").asLong(),
                salva.path("exercicio").asLong(), cadastroGeral);
        assertThat(((Number) tipoDoLote.get("idtiporocada")).longValue()).isEqualTo(padrao.path("id").asLong());
        // Quantidade is parsed from its text into a BigDecimal, so whatever numeric type the
        // driver returns compares equal to 1.
        assertThat(new BigDecimal(tipoDoLote.get("quantidade").toString())).isEqualByComparingTo("1");

        JsonNode encontradas = api.get("/api/rocadas/search?search=processoSei==SEI-2026-77").ok().path("content");
        assertThat(values(encontradas, "rocada")).containsExactly(salva.path("rocada").asText());
    }

    /** The default kind of roçada of the entity and exercise ("Roçada manual", R$ 2,50 a m²), made when missing. */
    static JsonNode tipoPadrao(Api api) {
        JsonNode padrao = api.get("/api/tipos-rocada/search?search=padrao==true").ok().path("content").path(0);
        // path(0) on an empty content array gives a missing node, and only then is the default
        // ("Roçada manual", 2.50) created and its answer returned.
        return padrao.isMissingNode() ? api.post("/api/tipos-rocada", tipo("Roçada manual", true, "2.50")).ok() : padrao;
    }

    private static Map<String, Object> tipo(String descricao, boolean padrao, String valor) {
        Map<String, Object> tipo = new HashMap<>();
        tipo.put("descricao", descricao);
        tipo.put("padrao", padrao);
        tipo.put("ativo", true);
        tipo.put("tipoUnidade", 0);
        tipo.put("valorUnitario", valor);
        tipo.put("prazoPagamento", 30);
        return tipo;
    }
}
