/*
 * Checks that a request type's item is priced by a calculation script. It builds a tributo, a
 * dívida of the next free guia number and an imóvel of the next free register number, then posts a
 * request type whose one item names the tributo by code. Pricing is asked twice: first before any
 * script exists, expecting the refusal, then after a script is added, expecting a value.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 54 (requerimentos): the items of a kind of request are priced for a register by its dívida's calculation
 * formulas, each item by the value of its tributo; a dívida without formulas is refused.
 */
class CalculoTipoRequerimentoTest extends CalculoTest {

    @Test
    void requestItemsArePricedByTheDividasFormula() {
        long entidade = entidadePrincipal();
        // The code ends in the last four digits of nanoTime (for example, ...4821 gives "V4821"),
        // so repeated runs on the same database tend to create different tributos.
        String codigo = "V" + System.nanoTime() % 10000;
        long taxa = tributo(entidade, codigo, "Taxa de vistoria por área");
        // The next guia number after the highest of this entity and exercise keeps the new dívida
        // from reusing an earlier test's number.
        long numero = jdbc.queryForObject("select coalesce(max(guiarecolhimento), 0) + 1 from tribguiarecolhimento"
                + " where entidade = ? and exercicio = ?", Long.class, entidade, EXERCICIO);
        long divida = divida(entidade, numero, "I", taxa);
        long cadastro = jdbc.queryForObject("select coalesce(max(cadastrogeral), 0) + 1 from tribcadastrogeral"
                + " where tipocadastro = 1", Long.class);
        imovel(cadastro, 250, 0, "A");
        Map<String, Object> tipo = new HashMap<>();
        tipo.put("descricao", "Vistoria " + codigo);
        tipo.put("divida", api.get("/api/divida/" + divida).ok());
        tipo.put("tipoVencimento", "DIAS_ACRESCIDOS");
        tipo.put("prazoPagamento", 15);
        // The item points at the tributo by its code, not its id, and its unit value is 0, so any
        // non-zero price must come from the script.
        tipo.put("itens", List.of(Map.of("tributo", codigo, "descricao", "Vistoria", "valorUnitario", 0)));
        JsonNode tipoRequerimento = api.post("/api/tipos-requerimentos", tipo).ok();
        Map<String, Object> pedido = Map.of("tipoCadastro", 1, "cadastro", cadastro, "idTipoRequerimento",
                tipoRequerimento.path("id").asLong());
        // body() is used instead of ok() because this call is expected to fail: the dívida has no
        // calculo-tributo script yet.
        assertThat(api.post("/api/calculo/tipo-requerimento", pedido).body())
                .contains("Não foram encontradas fórmulas de cálculo");

        // The script gives lot area × 0.5, so the 250 m² lot prices at 250 × 0.5 = 125.
        script(entidade, divida, taxa, "taxa", null, null, "taxa", "cadastro.arealote * 0.5");
        JsonNode itens = api.post("/api/calculo/tipo-requerimento", pedido).ok();
        assertThat(itens.path(0).path("idItem").asLong()).isEqualTo(tipoRequerimento.path("itens").get(0).path("id").asLong());
        assertThat(itens.path(0).path("valorCalculado").asDouble()).isEqualTo(125.0);
    }
}
