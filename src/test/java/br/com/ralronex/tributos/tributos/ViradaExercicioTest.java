/*
 * Creates a tributo, a dívida linked to it and a calculation script in exercise ATUAL, then runs
 * the virada to PROXIMO. It checks that each of the three kinds of record exists in PROXIMO and
 * that the copied dívida's tributo belongs to PROXIMO. It runs the same virada again and expects
 * it to be refused without a duplicate tributo.
 */
package br.com.ralronex.tributos.tributos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 16 (virada de exercício): the tributos, dívidas and calculation scripts of an exercise are copied to
 * the next one (a far exercise, which no other test uses); a second virada to the same exercise is refused.
 */
class ViradaExercicioTest extends IntegrationTest {

    private static final long ATUAL = 2091;
    /**
     * One year after ATUAL, the pair sent as exercicioAtual and proximoExercicio.
     */
    private static final long PROXIMO = 2092;

    @Test
    void tributoAndDividaAreCopiedToTheNextExerciseOnce() {
        long entidade = entidadePrincipal();
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Impostos da virada")).ok().path("id").asLong();
        // The Map.of is copied into a HashMap so that the body is a mutable map.
        Map<String, Object> tributo = new HashMap<>(Map.of("entidade", entidade, "exercicio", ATUAL, "tributo", "VIRA",
                "tipoTributo", Map.of("id", tipo), "descricao", "Imposto da virada", "apelido", "VIRA", "ativa", true));
        long idTributo = api.post("/api/tributos", tributo).ok().path("id").asLong();
        // The dívida embeds the tributo as read back by GET, with order 1.
        Map<String, Object> divida = new HashMap<>(Map.of("entidade", entidade, "exercicio", ATUAL, "divida", 991,
                "descricao", "Dívida da virada", "apelido", "VIRA", "tipoDivida", "I", "tributos", List.of(Map.of(
                        "ordem", 1, "receitaSemMovimento", false, "tributo", api.get("/api/tributos/" + idTributo).ok()))));
        long idDivida = api.post("/api/divida", divida).ok().path("id").asLong();
        // A GERAL script for this dívida and tributo with one NORMAL step whose expression is 100.
        // Its identificadorResultado "vira" is the value searched for in PROXIMO later.
        api.post("/api/calculo-tributo", Map.of("entidade", entidade, "exercicio", ATUAL, "divida", Map.of("id", idDivida),
                "tributo", Map.of("id", idTributo), "tipo", "GERAL", "identificadorResultado", "vira",
                "script", List.of(Map.of("ordem", 1, "identificador", "vira", "tipo", "NORMAL", "expressao", "100",
                        "obrigatorio", false)))).ok();

        Map<String, Long> virada = Map.of("exercicioAtual", ATUAL, "proximoExercicio", PROXIMO);
        // The virada answers with the number of the exercise it created.
        assertThat(api.post("/api/virada-exercicio", virada).ok().asLong()).isEqualTo(PROXIMO);

        JsonNode tributos = api.get("/api/tributos?search=exercicio==" + PROXIMO + ";tributo==VIRA").ok();
        assertThat(values(tributos.path("content"), "descricao")).containsExactly("Imposto da virada");
        JsonNode dividas = api.get("/api/divida/search/exercicio/" + PROXIMO + "?search=divida==991").ok();
        assertThat(values(dividas.path("content"), "descricao")).containsExactly("Dívida da virada");
        JsonNode dividaTributos = api.get("/api/divida/" + dividas.path("content").path(0).path("id").asLong()
                + "/divida-tributos").ok();
        // The copied dívida points to a tributo of PROXIMO, so the link moved to the copy and does
        // not reach back into ATUAL.
        assertThat(dividaTributos.path(0).path("tributo").path("exercicio").asLong()).isEqualTo(PROXIMO);
        JsonNode scripts = api.get("/api/calculo-tributo?search=exercicio==" + PROXIMO).ok();
        assertThat(values(scripts.path("content"), "identificadorResultado")).containsExactly("vira");

        // Repeating the same pair must fail with the virada error, and exactly one VIRA tributo
        // stays in PROXIMO, so the refused run added nothing.
        Api.Response segunda = api.post("/api/virada-exercicio", virada);
        assertThat(segunda.status().isError()).as(segunda.body()).isTrue();
        assertThat(segunda.body()).contains("Erro ao realizar a virada de exercícios");
        assertThat(values(api.get("/api/tributos?search=exercicio==" + PROXIMO + ";tributo==VIRA").ok()
                .path("content"), "id")).hasSize(1);
    }
}
