/*
 * Checks debt generation for a roçada from end to end. It builds a dívida with a boleto, a kind
 * priced at 2.00 per unit that charges empty lots with that dívida, an empty lot from terreno(),
 * and a roçada with that lot. It then starts generation and polls a join of the roçada and its lot
 * row until debitogerado is S. The lot must then hold a boleto, the expected total and the
 * generated debt's id, and deleting the roçada must be refused.
 */
package br.com.ralronex.tributos.servicos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 53 (roçada de terrenos): the debts of a roçada are generated in the background (a task of the user): each
 * lot gets a debt of its kind's dívida and tributo for an empty lot, its area times the kind's unit value, and a
 * boleto of it; a roçada whose debts were generated can no longer be deleted.
 */
class RocadaDebitoTest extends DebitosTest {

    @Test
    void debtAndBoletoOfEachLotAreGenerated() throws Exception {
        long entidade = entidadePrincipal();
        // dividaComBoleto returns the guia number, and this query turns it into the row's idkey.
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidade, EXERCICIO, dividaComBoleto("ROCD"));
        Map<String, Object> tipo = new HashMap<>();
        tipo.put("descricao", "Roçada cobrada por área");
        tipo.put("padrao", false);
        tipo.put("ativo", true);
        tipo.put("tipoUnidade", 0);
        tipo.put("valorUnitario", "2.00");
        tipo.put("prazoPagamento", 10);
        // The full dívida JSON and its first tributo become the kind's charge for empty lots.
        tipo.put("dividaTerrenoVazio", api.get("/api/divida/" + idDivida).ok());
        tipo.put("tributoTerrenoVazio", api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0));
        long idTipo = api.post("/api/tipos-rocada", tipo).ok().path("id").asLong();
        RocadaTest.tipoPadrao(api);
        // terreno() returns the register number the lot refers to, not its idkey.
        long terreno = terreno();
        Map<String, Object> lote = new HashMap<>();
        lote.put("tipoCadastro", 1);
        lote.put("cadastroGeral", terreno);
        lote.put("areaLote", 400);
        // The total at 674 is derived from this cleared area, not from the 400 m² lot area.
        lote.put("areaRocada", 200);
        lote.put("areaPasseio", 0);
        lote.put("tipoTerreno", "V");
        lote.put("dataRocada", LocalDate.now().toString());
        lote.put("tipoRocada", Map.of("id", idTipo));
        lote.put("quantidadeTipoRocada", 1);
        JsonNode rocada = api.post("/api/rocadas", Map.of("dataLancamento", LocalDate.now().toString(),
                "dataVencimento", LocalDate.now().plusDays(20).toString(), "cadastros", List.of(lote))).ok();
        String caminho = "/api/rocadas/" + entidade + "/" + rocada.path("exercicio").asLong() + "/"
                + rocada.path("rocada").asLong();

        // 202 means the work was accepted to run in the background, hence the polling below.
        assertThat(fiscal().post(caminho + "/gerar-debito", null).status()).isEqualTo(HttpStatus.ACCEPTED);
        // Starts empty so the first check lets the loop run; queryForMap needs the join to yield
        // exactly one row, which holds because the roçada has one lot.
        Map<String, Object> gerado = Map.of();
        // At most 60 rounds of 500 ms; if debitogerado never turns S, the assertion at 671 fails.
        for (int i = 0; i < 60 && !"S".equals(gerado.get("debitogerado")); i++) {
            Thread.sleep(500);
            gerado = jdbc.queryForMap("select r.debitogerado, c.iddebito, c.bloqueto from tribrocada r join"
                    + " tribrocadacadastro c on c.entidade = r.entidade and c.exercicio = r.exercicio and c.rocada = r.rocada"
                    + " where r.entidade = ? and r.exercicio = ? and r.rocada = ?", entidade,
                    rocada.path("exercicio").asLong(), rocada.path("rocada").asLong());
        }
        assertThat(gerado.get("debitogerado")).isEqualTo("S");
        assertThat(gerado.get("bloqueto")).isNotNull();
        JsonNode lotes = api.get(caminho).ok().path("cadastros");
        // 200 m² cleared times the unit value 2.00 gives 400.00.
        assertThat(lotes.get(0).path("valorTotal").decimalValue()).isEqualByComparingTo("400.00");
        // The lot's debt, as read through the API, must be the iddebito stored on its row.
        assertThat(lotes.get(0).path("debito").path("id").asLong()).isEqualTo(((Number) gerado.get("iddebito"))
                .longValue());

        // Once debts exist the delete is refused with 400 and the message checked below.
        Api.Response exclusao = api.delete(caminho);
        assertThat(exclusao.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(exclusao.body()).contains("Já foi gerado débito para a roçada");
    }

    /** A new empty lot (imóvel, tipo de cadastro 1) of 400 m² of a new owner; its number. */
    private long terreno() {
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Dono do Terreno Baldio", "cnpjCpf", cnpj())).ok()
                .path("id").asLong();
        // The idkey is the table maximum plus 1000, and the number is the next after the highest
        // type 1 register.
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        long numero = jdbc.queryForObject("select coalesce(max(cadastrogeral), 0) + 1 from tribcadastrogeral"
                + " where tipocadastro = 1", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao) values (?, 1, ?, ?, 'N', 'N', ?)", id, numero, pessoa, LocalDate.now());
        // tipoimovel T with 400 m² and no built area; the inscrição prefix 09.09. keeps these lots
        // apart from the 09.08. ones of the comunicado test.
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral, arealote,"
                + " areatotalconstruida, inscricaocadastral, tipoimovel) values (?, 1, ?, 400, 0, ?, 'T')", id, numero,
                "09.09." + numero);
        return numero;
    }
}
