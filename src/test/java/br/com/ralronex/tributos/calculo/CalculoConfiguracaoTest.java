/*
 * Builds the calculation setup through inherited helpers (tabela, tributo, divida, script, imovel,
 * simular), then checks the results through REST calls and jdbc reads. The first two tests chain a
 * table, a tax, a dívida and a script, so that a script line multiplies an imóvel's lot area by a
 * table value looked up by its frontage face. The last two set UTILIZATESTADAGENERICA and the
 * inscription layout, then simulate and apply a yearly adjustment of 10 percent. Their exercises
 * are offset from EXERCICIO (5, 6, 7 and 9).
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 17 (the calculation's rules): a value table answers its simulation; a script line is tried on one imóvel
 * before any calculation, and a line naming an unknown function is refused; an imóvel left inconsistent by the
 * table is recalculated once its register is mended, and the simulation is cancelled; value tables are mirrored
 * into another exercise and adjusted by a yearly percentage, and so are the values of the street frontages.
 */
class CalculoConfiguracaoTest extends CalculoTest {

    @Test
    void valueTableAndScriptLineAreTriedOnAnImovel() {
        long entidade = entidadePrincipal();
        // Table valor_m2_teste has one STRING parameter named face, mapping A to 120 and B to 60.
        long tabela = tabela(entidade, "valor_m2_teste", "face", "STRING", Map.of("A", "120", "B", "60")).path("id")
                .asLong();
        // Simulating with parameter B returns 60.
        assertThat(api.post("/api/tabela-valor/" + tabela + "/simulacao-calculo", Map.of("parametros", List.of("B")))
                .ok().asDouble()).isEqualTo(60.0);

        long iptu = tributo(entidade, "IPTUT", "IPTU testado");
        long divida = divida(entidade, 1531, "I", iptu);
        // Two script lines: vvt reads the table by the imóvel's face, and iptu takes 2 percent of
        // #vvt, the result of the earlier line.
        long script = script(entidade, divida, iptu, "iptu", null, null,
                "vvt", "cadastro.arealote * tabelavalores(\"valor_m2_teste\", cadastro.facequadra)",
                "iptu", "#vvt * 0.02");
        // With area 250 and face A, vvt works out as 250 × 120 = 30000, the value asserted below.
        imovel(915301, 250, 0, "A");
        // The saved rule is read back and sent whole with each test request.
        JsonNode calculoTributo = api.get("/api/calculo-tributo/" + script).ok();

        // Only the vvt line is evaluated, for imóvel 915301.
        JsonNode teste = api.post("/api/calculo-tributo/teste-script", Map.of("identificador", "vvt", "tipoCadastro", 1,
                "cadastroGeral", 915301, "calculoTributo", calculoTributo)).ok();
        assertThat(teste.path("resultados").path(0).path("valor").asDouble()).isEqualTo(30000.0);

        ((ObjectNode) calculoTributo.path("script").path(1)).put("expressao",
                "desconhecida(#vvt)");
        Api.Response recusado = api.post("/api/calculo-tributo/teste-script", Map.of("identificador", "iptu",
                "tipoCadastro", 1, "cadastroGeral", 915301, "calculoTributo", calculoTributo));
        assertThat(recusado.status()).isNotEqualTo(HttpStatus.OK);
        assertThat(recusado.body()).contains("Não foi possível encontrar identificador ou função chamada desconhecida.");
    }

    @Test
    void inconsistentImovelIsRecalculatedAndTheSimulationCancelled() {
        long entidade = entidadePrincipal();
        tabela(entidade, "valor_m2_recalculo", "face", "STRING", Map.of("A", "100"));
        long iptu = tributo(entidade, "IPTUR", "IPTU recalculado");
        long divida = divida(entidade, 1532, "I", iptu);
        script(entidade, divida, iptu, "iptu", null, null,
                "iptu", "cadastro.arealote * tabelavalores(\"valor_m2_recalculo\", cadastro.facequadra) * 0.01");
        // Face X has no row in valor_m2_recalculo, which leaves the imóvel at 0.
        imovel(915311, 300, 0, "X");
        long calculo = simular("I", "915311", divida);
        completed(JobType.SIMULACAO_CALCULO);
        // valores gives the calculated value of each register code; 915311 is at 0.0 here.
        assertThat(valores(calculo)).containsEntry(915311L, 0.0);

        // The register is mended directly in the database. With face A its value becomes 300 × 100
        // × 0.01 = 300.
        jdbc.update("update tribcadastroimobiliario set facequadra = 'A' where cadastrogeral = 915311");
        // The response lists the recalculated registers with their new totals and now no
        // inconsistencies.
        JsonNode recalculados = api.put("/api/calculo/" + calculo + "/recalculo-cadastros-inconsistentes", null).ok();
        assertThat(recalculados.path(0).path("valorTotal").asDouble()).isEqualTo(300.0);
        assertThat(recalculados.path(0).path("inconsistencias")).isEmpty();
        assertThat(valores(calculo)).containsEntry(915311L, 300.0);

        assertThat(api.put("/api/calculo/" + calculo + "/cancelar", null).ok().path("situacao").asText())
                .isEqualTo("SIMULACAO_CANCELADA");
    }

    @Test
    void valueTablesAreMirroredAndAdjusted() {
        long entidade = entidadePrincipal();
        // Source and destination exercises five and six years after EXERCICIO.
        long origem = EXERCICIO + 5;
        long destino = EXERCICIO + 6;
        // A single row: p1 = A gives 150.
        long tabela = api.post("/api/tabela-valor", Map.of("nome", "valor_m2_espelho", "descricao", "Tabela espelhada",
                "entidade", entidade, "exercicio", origem, "linhas", List.of(Map.of("p1", "A", "resultado", "150")),
                "parametros", List.of(Map.of("nome", "face", "ordem", 1, "tipo", "STRING", "referenciaParametro", "p1"))))
                .ok().path("id").asLong();
        // The annual adjustment is run on the source table before mirroring; no assertion here
        // depends on its result.
        api.post("/api/tabela-valor/" + tabela + "/reajuste-anual", null).ok();
        Map<String, Object> espelho = Map.of("exercicioOrigem", origem, "exercicioDestino", destino,
                "espelharTabelaValor", true);
        // Before mirroring, no table exists for the destination exercise.
        assertThat(api.post("/api/espelhamento-calculo/exists-by-exercicio-destino", espelho).ok().path("exists")
                .asBoolean()).isFalse();
        api.post("/api/espelhamento-calculo/espelhar", espelho).ok();
        assertThat(api.post("/api/espelhamento-calculo/exists-by-exercicio-destino", espelho).ok().path("exists")
                .asBoolean()).isTrue();
        // EXERCICIO + 9 has no value table, so mirroring from it is refused with a message naming
        // that exercise.
        Map<String, Object> vazio = Map.of("exercicioOrigem", EXERCICIO + 9, "exercicioDestino", destino,
                "espelharTabelaValor", true);
        assertThat(api.post("/api/espelhamento-calculo/espelhar", vazio).body())
                .contains("Não existe tabela de valor para o exercício de origem " + (EXERCICIO + 9));

        // Generic frontages on: the adjustment below acts on the mirrored value table.
        utilizaTestadaGenerica("S");
        configuracaoInscricao();
        // A 10 percent adjustment of the mirrored 150 gives 150 × 1.10 = 165 in the simulated
        // item.
        JsonNode reajuste = api.post("/api/reajuste-valor/simular", Map.of("exercicio", destino, "valor", 10)).ok();
        assertThat(jdbc.queryForList("select valoratualizado from tribreajustevaloritem where idreajustevalor = ?",
                Double.class, reajuste.path("id").asLong())).containsExactly(165.0);
        // Applying the simulation writes 165 into the destination table's resultado cell, which
        // reads back with four decimals as '165.0000'.
        api.post("/api/reajuste-valor/efetivar", reajuste).ok();
        assertThat(jdbc.queryForObject("select c.valor from tabelavalorcelula c join tabelavalorcoluna k"
                + " on k.id = c.idtabelavalorcoluna join tabelavalor t on t.id = k.idtabelavalor where t.exercicio = ?"
                + " and k.descricao = 'resultado'", String.class, destino)).isEqualTo("165.0000");
    }

    @Test
    void streetFrontagesAreAdjustedWithoutGenericFrontages() {
        long exercicio = EXERCICIO + 7;
        // Generic frontages off, so the adjustment acts on the street frontages instead.
        utilizaTestadaGenerica("N");
        configuracaoInscricao();
        api.post("/api/distritos", Map.of("distrito", "41", "descricao", "Distrito do reajuste")).ok();
        JsonNode setor = api.post("/api/setores", Map.of("distrito", Map.of("distrito", "41"), "setor", "005",
                "descricao", "Setor")).ok();
        // The quadra also carries the district and sector codes; all three codes appear in the
        // item description asserted below.
        long quadra = api.post("/api/quadras", Map.of("setor", setor, "codigoDistrito", "41", "codigoSetor", "005",
                "quadra", "017")).ok().path("id").asLong();
        long cidade = api.post("/api/cidades", Map.of("descricao", "Maringá", "unidadeFederacao", "PR",
                "codigoIbge", 4115200, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade), "logradouro", 15,
                "descricao", "Avenida Brasil")).ok().path("id").asLong();
        // Face A of street 15 on this quadra, with land values 200 and 300 (ITBI) for the
        // exercise.
        api.post("/api/logradouros-testada", Map.of("logradouro", Map.of("id", logradouro),
                "setorQuadra", Map.of("id", quadra), "faceQuadra", "A", "logradouroTestadaExercicios", List.of(Map.of(
                        "exercicio", exercicio, "sequencia", 1, "valorTerreno", 200, "valorTerrenoITBI", 300)))).ok();

        // 10 percent raises 200 to 220 and 300 to 330.
        JsonNode reajuste = api.post("/api/reajuste-valor/simular", Map.of("exercicio", exercicio, "valor", 10)).ok();
        Map<String, Object> item = jdbc.queryForMap("select descricao, valoratualizado, valoritbiatualizado from"
                + " tribreajustevaloritem where idreajustevalor = ? and tipo = 'TABELA_TESTADA'", reajuste.path("id").asLong());
        assertThat(item.get("descricao")).isEqualTo("Logradouro: 15 - Distrito: 41 - Setor: 005 - Quadra: 017");
        assertThat(((Number) item.get("valoratualizado")).doubleValue()).isEqualTo(220.0);
        assertThat(((Number) item.get("valoritbiatualizado")).doubleValue()).isEqualTo(330.0);
        api.post("/api/reajuste-valor/efetivar", reajuste).ok();
        // The two columns are compared in the order they are selected: valorterreno, then
        // valorterrenoitbi.
        assertThat(jdbc.queryForMap("select valorterreno, valorterrenoitbi from triblogradourotestadaexercicio"
                + " where exercicio = ?", exercicio).values()).extracting(v -> ((Number) v).doubleValue())
                .containsExactly(220.0, 330.0);
    }

    /** UTILIZATESTADAGENERICA, which picks the frontages adjusted (generic or the streets'), set to this value. */
    private void utilizaTestadaGenerica(String valor) {
        parametroAlterado("UTILIZATESTADAGENERICA", valor);
    }

    /**
     * Only distrito, setor, quadra and lote are sent, each active, with sizes 2, 3, 3 and 4.
     */
    private void configuracaoInscricao() {
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1, "caractereSeparador", ".",
                "distrito", Map.of("descricao", "Distrito", "tamanho", 2, "ativo", true),
                "setor", Map.of("descricao", "Setor", "tamanho", 3, "ativo", true),
                "quadra", Map.of("descricao", "Quadra", "tamanho", 3, "ativo", true),
                "lote", Map.of("descricao", "Lote", "tamanho", 4, "ativo", true))).ok();
    }
}
