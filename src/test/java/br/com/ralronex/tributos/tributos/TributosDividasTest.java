/*
 * Exercises tributos and dívidas of the current exercise through the shared api client. Helpers
 * build request bodies: novoTributo creates an inactive tributo with a fresh type and reads it
 * back, and novaDivida posts a dívida that embeds such read-back tributos. grupo builds due-date
 * groups whose installment dates follow the month numbers. Each test starts from
 * entidadePrincipal() and uses its own dívida number (901, 902, 903), so the searches and deletes
 * in one test address only that test's dívida.
 */
package br.com.ralronex.tributos.tributos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 15 (tributos and dívidas): the tributos of the current exercise with their type, the search and
 * update of a tributo, a dívida with its tributos, its search, exercises and summary, its due-date groups, and
 * the users' permissions on a dívida.
 */
class TributosDividasTest extends IntegrationTest {

    /**
     * The current year, shared by every body and query so that the created tributos, dívidas and
     * groups fall in the exercise being searched.
     */
    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void tributoOfTheCurrentExerciseIsSearchedAndUpdated() {
        long entidade = entidadePrincipal();
        JsonNode tributo = novoTributo(entidade, "TXLIX", "Taxa de coleta de lixo");
        long id = tributo.path("id").asLong();
        // The read-back node carries the nested type, so its description is the "Taxas" that
        // novoTributo posted.
        assertThat(tributo.path("tipoTributo").path("descricao").asText()).isEqualTo("Taxas");

        JsonNode found = api.get("/api/tributos/search?search=tributo==TXLIX").ok();
        assertThat(values(found.path("content"), "descricao")).containsExactly("Taxa de coleta de lixo");

        // The update repeats every field and switches ativa from false, as novoTributo creates it,
        // to true, so the read-back checks both the description and the flag.
        Map<String, Object> update = new HashMap<>();
        update.put("id", id);
        update.put("entidade", entidade);
        update.put("exercicio", EXERCICIO);
        update.put("tributo", "TXLIX");
        update.put("tipoTributo", Map.of("id", tributo.path("tipoTributo").path("id").asLong()));
        update.put("descricao", "Taxa de limpeza urbana");
        update.put("ativa", true);
        api.put("/api/tributos", update).ok();

        JsonNode read = api.get("/api/tributos/" + id).ok();
        assertThat(read.path("descricao").asText()).isEqualTo("Taxa de limpeza urbana");
        assertThat(read.path("ativa").asBoolean()).isTrue();
    }

    @Test
    void dividaWithItsTributosIsSearchedAndSummarised() {
        long entidade = entidadePrincipal();
        JsonNode iptu = novoTributo(entidade, "IPTUX", "Imposto predial");
        JsonNode taxa = novoTributo(entidade, "TXBOX", "Taxa de bombeiros");

        // The tributos are passed with order 2 first, so the check below shows that
        // divida-tributos come back sorted by ordem and not by insertion.
        long id = novaDivida(entidade, 901, "IPTU Urbano de teste", dividaTributo(2, taxa), dividaTributo(1, iptu));

        JsonNode tributos = api.get("/api/divida/" + id + "/divida-tributos").ok();
        assertThat(values(tributos, "ordem")).containsExactly("1", "2");
        assertThat(tributos.path(0).path("tributo").path("tributo").asText()).isEqualTo("IPTUX");

        JsonNode paginaTributos = api.get("/api/divida/" + id + "/tributos").ok();
        // The paginated list of the dívida's tributos is compared without regard to order.
        assertThat(values(paginaTributos.path("content"), "tributo")).containsExactlyInAnyOrder("IPTUX", "TXBOX");

        // The pattern has a leading * wildcard and is expected to match the description "IPTU
        // Urbano de teste".
        JsonNode busca = api.get("/api/divida/search?search=descricao=='*Urbano de teste'").ok();
        assertThat(values(busca.path("content"), "divida")).containsExactly("901");

        // novaDivida has just created a dívida in EXERCICIO, so the list of exercises must include
        // the current year.
        assertThat(values(api.get("/api/divida/exercicios").ok(), null)).contains(String.valueOf(EXERCICIO));

        JsonNode resumo = api.get("/api/divida/" + id + "/resumo").ok();
        assertThat(resumo.path("descricao").asText()).isEqualTo("IPTU Urbano de teste");
        // "I" is the tipoDivida that novaDivida always sends.
        assertThat(resumo.path("tipoDivida").asText()).isEqualTo("I");
    }

    @Test
    void permissionsOnADividaAreGrantedCopiedAndChecked() throws Exception {
        long entidade = entidadePrincipal();
        novaDivida(entidade, 902, "Taxa de alvará de teste");
        // All three users start without total dívida permission, so access depends on per-dívida
        // permissions until CAIO's switch is flipped.
        for (String usuario : List.of("ANA", "BIA", "CAIO")) {
            api.post("/api/tributos-usuarios", Map.of("id", usuario, "nome", usuario, "ativo", true,
                    "permissaoTotalDivida", false)).ok();
        }

        // ANA gets only inserir on dívida 902, so the copy to BIA can be checked by that flag.
        JsonNode permissao = api.post("/api/permissoes-divida/save", Map.of("usuario", "ANA", "entidade", entidade,
                "exercicio", EXERCICIO, "divida", 902, "inserir", true, "cancelar", false)).ok();
        assertThat(permissao.path("inserir").asBoolean()).isTrue();

        JsonNode copia = api.post("/api/permissoes-divida/copy/ANA/BIA/" + EXERCICIO, null).ok();
        JsonNode permissoesBia = api.get("/api/permissoes-divida/BIA?exercicio=" + EXERCICIO).ok();
        // findParents collects every object node at any depth that has a "divida" field, so the
        // lookup does not depend on how the response nests permissions; the filter then keeps the
        // one for 902.
        JsonNode dividaBia = permissoesBia.findParents("divida").stream()
                .filter(permissaoDivida -> permissaoDivida.path("divida").asLong() == 902).findFirst().orElseThrow();
        assertThat(dividaBia.path("inserir").asBoolean()).isTrue();
        assertThat(dividaBia.path("descricaoDivida").asText()).isEqualTo("Taxa de alvará de teste");
        assertThat(copia.path("usuario").asText()).isEqualTo("BIA");
        assertThat(copia.path("permissoes")).hasSize(1);
        assertThat(copia.path("permissoes").path(0).path("id").path("divida").asLong()).isEqualTo(902);

        String valida = "/api/permissoes-divida/valida-permissao/" + entidade + "/" + EXERCICIO + "/902";
        // BIA has the copied permission and passes; CAIO has neither a permission nor total
        // permission, so the same check answers 403.
        apiAs("BIA").get(valida).ok();
        assertThat(apiAs("CAIO").get(valida).status()).isEqualTo(HttpStatus.FORBIDDEN);

        // Flipping CAIO's total switch from false to true grants access without any per-dívida
        // permission.
        JsonNode caio = api.post("/api/tributos-usuarios/update-permissao-total-divida/CAIO", null).ok();
        assertThat(caio.path("permissaoTotalDivida").asBoolean()).isTrue();
        apiAs("CAIO").get(valida).ok();
    }

    @Test
    void dueDateGroupsOfADividaAreNumberedCheckedAndDeleted() {
        long entidade = entidadePrincipal();
        long id = novaDivida(entidade, 903, "Contribuição de melhoria de teste");

        // The first group saved for the dívida is numbered 1 and the second is numbered 2.
        JsonNode primeiro = api.post("/api/grupo-vencimento/" + id, grupo(entidade, 2)).ok();
        assertThat(primeiro.path("id").path("grupoVencimento").asLong()).isEqualTo(1);
        assertThat(primeiro.path("id").path("divida").asLong()).isEqualTo(903);
        assertThat(api.post("/api/grupo-vencimento/" + id, grupo(entidade, 3)).ok().path("id").path("grupoVencimento")
                .asLong()).isEqualTo(2);

        // This group declares 3 installments but lists only 2, so the save is refused with the
        // installment-count message; only the body is checked.
        Map<String, Object> incoerente = grupo(entidade, 2);
        incoerente.put("numeroParcelas", 3);
        assertThat(api.post("/api/grupo-vencimento/" + id, incoerente).body())
                .contains("Necessário que a quantidade de parcela(s) gerada(s) seja igual ao número de parcelas.");

        // The refused group was not stored, so only the groups with 2 and 3 installments remain,
        // in that order.
        JsonNode grupos = api.get("/api/grupo-vencimento/por-divida/" + id).ok();
        assertThat(values(grupos, "numeroParcelas")).containsExactly("2", "3");
        // For the 3-installment group the months are parcela+2, which gives day 10 of months 03,
        // 04 and 05.
        assertThat(values(grupos.path(1).path("parcelas"), "dataPagamento"))
                .containsExactly(EXERCICIO + "-03-10", EXERCICIO + "-04-10", EXERCICIO + "-05-10");

        // The group is addressed by entity, exercise, dívida number and group number; deleting
        // group 1 leaves only the 3-installment group.
        api.delete("/api/grupo-vencimento/" + entidade + "/" + EXERCICIO + "/903/1").ok();
        assertThat(values(api.get("/api/grupo-vencimento/por-divida/" + id).ok(), "numeroParcelas")).containsExactly("3");
    }

    /**
     * Builds a group whose numeroParcelas equals the number of listed installments unless the
     * caller overrides it. For parcelas=2 it lists installment 1 on EXERCICIO-03-10 and
     * installment 2 on EXERCICIO-04-10, and the base date equals the first due date.
     */
    private static Map<String, Object> grupo(long entidade, int parcelas) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (int parcela = 1; parcela <= parcelas; parcela++) {
            lista.add(Map.of("id", Map.of("parcela", parcela),
                    "dataPagamento", String.format("%d-%02d-10", EXERCICIO, parcela + 2)));
        }
        Map<String, Object> grupo = new HashMap<>();
        grupo.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO));
        grupo.put("numeroParcelas", parcelas);
        grupo.put("dataBase", EXERCICIO + "-03-10");
        grupo.put("parcelas", lista);
        return grupo;
    }

    @SafeVarargs
    private long novaDivida(long entidade, long numero, String descricao, Map<String, Object>... tributos) {
        Map<String, Object> divida = new HashMap<>();
        divida.put("entidade", entidade);
        divida.put("exercicio", EXERCICIO);
        divida.put("divida", numero);
        divida.put("descricao", descricao);
        divida.put("apelido", "IPTU");
        divida.put("tipoDivida", "I");
        divida.put("tributos", List.of(tributos));
        return api.post("/api/divida", divida).ok().path("id").asLong();
    }

    /**
     * Each call posts a new "Taxas" type. The tributo is created inactive and then read back by
     * GET, so the returned node includes the nested type and can be embedded whole in a dívida.
     */
    private JsonNode novoTributo(long entidade, String codigo, String descricao) {
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Taxas")).ok().path("id").asLong();
        Map<String, Object> tributo = new HashMap<>();
        tributo.put("entidade", entidade);
        tributo.put("exercicio", EXERCICIO);
        tributo.put("tributo", codigo);
        tributo.put("tipoTributo", Map.of("id", tipo));
        tributo.put("descricao", descricao);
        tributo.put("ativa", false);
        long id = api.post("/api/tributos", tributo).ok().path("id").asLong();
        return api.get("/api/tributos/" + id).ok();
    }

    /**
     * Embeds the full read-back tributo node under its order, with receitaSemMovimento off.
     */
    private static Map<String, Object> dividaTributo(int ordem, JsonNode tributo) {
        return Map.of("ordem", ordem, "receitaSemMovimento", false, "tributo", tributo);
    }
}
