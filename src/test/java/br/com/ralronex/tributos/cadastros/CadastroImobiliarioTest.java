/*
 * Tests of the property register built on the Imoveis helper, which returns a ready request body
 * for an imóvel of kind T or P on a given lot code; each test calls entidadePrincipal first so the
 * principal entity exists before any imóvel is posted. The bodies go through the create, read,
 * PUT, search and valuation routes, and the whole body read back is sent as the update. The
 * valuation step posts a script made of linha rows and checks the venal values derived from lot
 * and built areas. Where no route shows a value, the autowired JdbcTemplate reads the table
 * directly.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs of groups 3 and 13 made through the routes a user calls: a quadra of a setor (found by its codes), a logradouro
 * testada on it and imóveis on that testada (POST /api/cadastro-imobiliario), numbered beside an avulso of the same
 * number, read back, updated with what was read and found by search; the valuation of two of them.
 */
class CadastroImobiliarioTest extends IntegrationTest {

    /**
     * Used only to turn the segment list into a JSON tree placed in the request body.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void territorialImovelIsMadeReadUpdatedAndFound() {
        entidadePrincipal();
        ObjectNode imovel = Imoveis.imovel(api, "T", "0001");
        long numero = Imoveis.numeroDeAvulso(api, "IMOBILIARIO");
        // The number comes from an avulso numbering and is put in cadastroGeral; the create must
        // keep it, as the next assertion checks.
        imovel.put("cadastroGeral", numero);
        JsonNode criado = api.post("/api/cadastro-imobiliario", imovel).expect(HttpStatus.CREATED);
        assertThat(criado.path("cadastroGeral").asLong()).isEqualTo(numero);
        // The inscrição follows from the codes the helper uses; the same string is the search key
        // at the end of the test.
        assertThat(criado.path("inscricaoCadastral").asText()).isEqualTo("280280010001001");

        // The whole body read is cast and sent back by the PUT, so every field the GET returns
        // must be accepted by the PUT.
        ObjectNode lido = (ObjectNode) api.get("/api/cadastro-imobiliario/" + criado.path("id").asLong()).ok();
        assertThat(lido.path("quadraLocalizacao").path("quadra").asText()).isEqualTo("001");
        assertThat(lido.path("proprietarios").path(0).path("pessoa").path("nome").asText()).isEqualTo("Dono do Terreno");
        lido.put("areaLote", 400);
        JsonNode alterado = api.put("/api/cadastro-imobiliario/" + lido.path("id").asLong(), lido).ok();
        // decimalValue with isEqualByComparingTo lets 400 and 400.00 compare equal.
        assertThat(alterado.path("areaLote").decimalValue()).isEqualByComparingTo("400");

        JsonNode achados = api.post("/api/cadastro-imobiliario/search", Map.of("search", "280280010001001")).ok();
        // Results are nested under cadastros.content; contains, not containsExactly, since other
        // imóveis may match.
        assertThat(values(achados.path("cadastros").path("content"), "idCadastro")).contains(lido.path("id").asText());
    }

    @Test
    void predialImovelKeepsItsSegmentAreasAndImoveisAreValued() {
        entidadePrincipal();
        long residencial = api.post("/api/tipos-segmento", Map.of("descricao", "Residencial")).ok().path("id").asLong();
        // A group of dynamic fields for the SEGMENTO functionality with one text field; its stored
        // form, read back on the next line, is what the answer names as campo.
        long grupo = api.post("/api/grupo-campo", Map.of("descricao", "Boletim do segmento", "funcionalidade", "SEGMENTO",
                "campos", List.of(Map.of("ordem", 1, "identificador", "PADRAO_SEGMENTO", "descricao", "Padrão",
                        "codigo", 1, "tipo", "TEXTO")))).ok().path("id").asLong();
        JsonNode campo = api.get("/api/grupo-campo/" + grupo).ok().path("campos").path(0);
        ObjectNode imovel = Imoveis.imovel(api, "P", "0002");
        // One principal segment of 120.5 built area, answering "Alto" to that field.
        imovel.set("segmentos", JSON.valueToTree(List.of(Map.of("sequencia", 1, "principal", true, "areaConstruida", 120.5,
                "tipoSegmento", Map.of("id", residencial, "descricao", "Residencial"),
                "respostasSegmento", List.of(Map.of("id", grupo, "respostas", List.of(Map.of("campo", campo, "valor", "Alto"))))))));
        long predial = api.post("/api/cadastro-imobiliario", imovel).expect(HttpStatus.CREATED).path("id").asLong();
        // the segment with the answers of its dynamic fields (GET /api/imobiliario-segmento)
        JsonNode segmentos = api.get("/api/imobiliario-segmento?cadastro-geral="
                + api.get("/api/cadastro-imobiliario/" + predial).ok().path("cadastroGeral").asLong()).ok();
        assertThat(segmentos.path(0).path("respostaSegmentos").path(0).path("respostas").path(0).path("valor").asText())
                .isEqualTo("Alto");

        ObjectNode lido = (ObjectNode) api.get("/api/cadastro-imobiliario/" + predial).ok();
        // With a single segment the total built area equals its 120.5.
        assertThat(lido.path("areaTotalConstruida").decimalValue()).isEqualByComparingTo("120.5");
        ((ObjectNode) lido.path("segmentos").path(0)).put("areaConstruida", 1250.75);
        JsonNode alterado = api.put("/api/cadastro-imobiliario/" + predial, lido).ok();
        assertThat(alterado.path("segmentos").path(0).path("areaConstruida").decimalValue()).isEqualByComparingTo("1250.75");
        // The total follows the changed segment after the PUT: 1250.75.
        assertThat(alterado.path("areaTotalConstruida").decimalValue()).isEqualByComparingTo("1250.75");
        JsonNode achados = api.post("/api/cadastro-imobiliario/search",
                Map.of("search", lido.path("inscricaoCadastral").asText())).ok();
        assertThat(values(achados.path("cadastros").path("content"), "idCadastro")).contains(String.valueOf(predial));

        // the valuation of this exercise (venal values of the lot and of the building) on it and on a territorial one
        long territorial = api.post("/api/cadastro-imobiliario", Imoveis.imovel(api, "T", "0003")).expect(HttpStatus.CREATED)
                .path("cadastroGeral").asLong();
        // Script: vvt = arealote * 100, vvp = areatotalconstruida * 800, vv = #vvt + #vvp, where #
        // reads an earlier line's identifier; for the predial one 1250.75 * 800 = 1000600, and
        // 36000 implies a lot area of 360 from the helper.
        api.post("/api/calculo-avaliacao", Map.of("entidade", entidadePrincipal(), "exercicio",
                LocalDate.now().getYear(), "tipo", "GERAL", "identificadorResultado", "vv",
                "identificadorValorVenalTerritorial", "vvt", "identificadorValorVenalPredial", "vvp", "script", List.of(
                        linha(1, "vvt", "cadastro.arealote * 100"),
                        linha(2, "vvp", "cadastro.areatotalconstruida * 800"),
                        linha(3, "vv", "#vvt + #vvp")))).ok();
        // tipo-cadastro=1 is the imóvel kind, the same 1 the other tests send as tipoCadastro.
        String calcular = "/api/imobiliario-avaliacao/calcular-valores?tipo-cadastro=1&cadastro-geral=";
        JsonNode valoresPredial = api.get(calcular + lido.path("cadastroGeral").asLong()).ok();
        assertThat(valoresPredial.path("valorVenalTerritorial").decimalValue()).isEqualByComparingTo("36000");
        assertThat(valoresPredial.path("valorVenalPredial").decimalValue()).isEqualByComparingTo("1000600");
        JsonNode valoresTerritorial = api.get(calcular + territorial).ok();
        assertThat(valoresTerritorial.path("valorVenalTerritorial").decimalValue()).isEqualByComparingTo("36000");
        // The T imóvel is expected to give the same lot value but a zero predial value.
        assertThat(valoresTerritorial.path("valorVenalPredial").decimalValue()).isZero();
    }

    /**
     * A testada's initial and final stretches stand in their own columns, the ones the municipality's database reads
     * (no route shows them).
     */
    @Test
    void testadaKeepsItsInitialAndFinalStretchesInTheirOwnColumns() {
        entidadePrincipal();
        ObjectNode imovel = Imoveis.imovel(api, "T", "0009");
        // Quadra, logradouro and setor are reused from the helper's body so the testada lands on
        // that imóvel's quadra.
        long quadra = imovel.path("quadraLocalizacao").path("id").asLong();
        JsonNode logradouro = api.get("/api/logradouros/" + imovel.path("testadas").path(0)
                .path("logradouroTestada").path("logradouro").path("id").asLong()).ok();
        JsonNode setor = imovel.path("setorLocalizacao");
        // Two stretches, numbered 91 and 92, on the same distrito, setor and logradouro; each
        // create answers 201.
        long inicial = api.post("/api/logradourotrechos", Map.of("distrito", imovel.path("distritoLocalizacao"), "setor", setor,
                "logradouroTrecho", 91, "logradouro", logradouro)).expect(HttpStatus.CREATED).path("id").asLong();
        long fim = api.post("/api/logradourotrechos", Map.of("distrito", imovel.path("distritoLocalizacao"), "setor", setor,
                "logradouroTrecho", 92, "logradouro", logradouro)).expect(HttpStatus.CREATED).path("id").asLong();
        // The testada on face B of the quadra points to both stretches by id.
        long testada = api.post("/api/logradouros-testada", Map.of("logradouro", Map.of("id", logradouro.path("id").asLong()),
                "setorQuadra", Map.of("id", quadra), "faceQuadra", "B",
                "logradouroTrechoInicial", Map.of("id", inicial), "logradouroTrechoFinal", Map.of("id", fim))).ok().path("id").asLong();

        assertThat(api.get("/api/logradouros-testada/" + testada).ok().path("logradouroTrechoInicial").path("id").asLong())
                .isEqualTo(inicial);
        // The route returns the initial stretch; both stretch columns are read from the table by
        // SQL, cast through Number since the driver picks the numeric type.
        Map<String, Object> colunas = jdbc.queryForMap("select logradourotrechoinicial_idkey, logradourotrechofinal_idkey"
                + " from triblogradourotestada where idlogradourotestada = ?", testada);
        assertThat(((Number) colunas.get("logradourotrechoinicial_idkey")).longValue()).isEqualTo(inicial);
        assertThat(((Number) colunas.get("logradourotrechofinal_idkey")).longValue()).isEqualTo(fim);
    }

    /**
     * One script line: ordem gives its place, identificador the name later lines read with #, and
     * each line is NORMAL and not required.
     */
    private static Map<String, Object> linha(int ordem, String identificador, String expressao) {
        return Map.of("ordem", ordem, "identificador", identificador, "tipo", "NORMAL", "expressao", expressao,
                "obrigatorio", false);
    }
}
