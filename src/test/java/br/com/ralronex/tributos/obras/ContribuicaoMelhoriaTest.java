/*
 * Drives the contribuição de melhoria routes end to end on the debt fixtures this test inherits.
 * It creates a dívida, a one-instalment due-date group and a fresh edital, then two property
 * registers of equal value. It then checks three things: save-cadastros refuses a request without
 * filters, the filter selects exactly one register, and saving twice stores that register once
 * with the edital's value. Surrogate keys and the next edital number are read straight from the
 * tables with jdbc.
 */
package br.com.ralronex.tributos.obras;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.integracoes.ImoveisCib;
import br.com.ralronex.tributos.support.Api;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 50 (contribuição de melhoria): an edital on a dívida and its due-date group takes the property registers a
 * filter selects, each once, with the edital's value; a search or an addition without a filter is refused.
 */
class ContribuicaoMelhoriaTest extends DebitosTest {

    @Test
    void editalTakesTheRegistersItsFilterSelects() {
        long entidade = entidadePrincipal();
        long divida = novaDivida("MELH", "Contribuição de melhoria");
        // The grupo-vencimento route takes the dívida's idkey, not the number novaDivida returns,
        // so the idkey is looked up by entidade, exercise and number.
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidade, EXERCICIO, divida);
        // One instalment due on 10 March of EXERCICIO; the new group number is read from the
        // composite id of the answer.
        long grupo = api.post("/api/grupo-vencimento/" + idDivida, Map.of("id", Map.of("entidade", entidade, "exercicio",
                EXERCICIO), "numeroParcelas", 1, "dataBase", EXERCICIO + "-03-10", "parcelas", List.of(Map.of("id",
                Map.of("parcela", 1), "dataPagamento", EXERCICIO + "-03-10")))).ok().path("id").path("grupoVencimento").asLong();
        // Next edital number as max + 1, or 1 when the table is empty, so each run works on an
        // edital of its own.
        long edital = jdbc.queryForObject("select coalesce(max(numeroedital), 0) + 1 from tribmelhoriaedital", Long.class);
        // A mutable copy, since Map.of cannot be changed and dataInclusao is put in next.
        Map<String, Object> novo = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO, "numeroEdital", edital,
                "idDivida", idDivida, "divida", divida, "grupoVencimento", grupo));
        novo.put("dataInclusao", LocalDate.now().toString());
        assertThat(api.post("/api/contribuicao-melhoria/dto", novo).ok().path("grupoVencimento").asLong()).isEqualTo(grupo);

        // Two registers at the same value give the filter something to leave out; only beneficiado
        // should be chosen.
        long beneficiado = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, beneficiado, 80000000L);
        ImoveisCib.imovel(api, jdbc, ImoveisCib.livre(jdbc), 80000000L);
        Map<String, Object> pedido = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO, "numeroEdital", edital,
                "valor", 350));
        // Without filtrosCamposDinamicos the save answers 400 with the message that at least one
        // filter is needed.
        Api.Response semFiltro = api.post("/api/contribuicao-melhoria/save-cadastros", pedido);
        assertThat(semFiltro.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semFiltro.body()).contains("É necessário ao menos um filtro selecionado");

        // Filter TRIBCADASTROGERAL.CADASTROGERAL IGUAL the beneficiary's number, sent as a string.
        pedido.put("filtrosCamposDinamicos", List.of(Map.of("campo", Map.of("tabela", "TRIBCADASTROGERAL", "nome",
                "CADASTROGERAL"), "operador", "IGUAL", "valor", String.valueOf(beneficiado))));
        // The search must list only that register, shown with the inscrição prefix 01.02. before
        // its number.
        assertThat(values(api.post("/api/contribuicao-melhoria/find-cadastros", pedido).ok().path("content"), "inscricaoCadastral"))
                .containsExactly("01.02." + beneficiado);
        // Saved twice: the check below expects a single row, so a repeated save must not add the
        // register again.
        api.post("/api/contribuicao-melhoria/save-cadastros", pedido).ok();
        api.post("/api/contribuicao-melhoria/save-cadastros", pedido).ok();
        // BigDecimal equality counts scale, so the stored 350 is matched as 350.00 in this exact
        // map comparison.
        assertThat(jdbc.queryForList("select cadastrogeral, valor from tribmelhoriaimobiliario where entidade = ? and exercicio = ?"
                + " and numeroedital = ?", entidade, EXERCICIO, edital))
                .containsExactly(Map.of("cadastrogeral", beneficiado, "valor", new java.math.BigDecimal("350.00")));
    }
}
