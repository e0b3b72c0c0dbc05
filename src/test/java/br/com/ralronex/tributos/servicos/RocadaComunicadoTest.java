/*
 * Follows a roçada from its setup to its comunicado. It builds a dívida with a boleto, a roçada
 * kind that charges empty lots with that dívida, a new owner and an empty lot inserted by SQL, an
 * owner link, and a roçada with that one lot. A comunicado requested before the debts exist is
 * refused with 400. The test then starts debt generation, polls the roçada's debitogerado flag,
 * and asks again, expecting 202. After the job completes, the roçada must hold a comunicado whose
 * lot list is exactly the new lot.
 */
package br.com.ralronex.tributos.servicos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 53 (roçada de terrenos): the comunicado of a roçada (POST /api/rocadas/gerar-comunicado) is refused while its
 * debts are not generated; once they are, a comunicado of the roçada is made, the job COMUNICADO_GERACAO_MANUAL gives
 * the owner of each lot its notice and the roçada keeps the comunicado.
 */
class RocadaComunicadoTest extends DebitosTest {

    @Test
    void comunicadoDaRocadaNotificaODonoDeCadaLote() throws Exception {
        long entidade = entidadePrincipal();
        // dividaComBoleto returns the guia number, and this query turns it into the row's idkey.
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidade, EXERCICIO, dividaComBoleto("ROCC"));
        // A mutable copy so the two fields fetched from the API can be added to the kind.
        Map<String, Object> tipo = new HashMap<>(Map.of("descricao", "Roçada comunicada", "padrao", false, "ativo", true,
                "tipoUnidade", 0, "valorUnitario", "2.00", "prazoPagamento", 10));
        // The kind embeds the full dívida JSON and the first of its tributos as the charge for
        // empty lots.
        tipo.put("dividaTerrenoVazio", api.get("/api/divida/" + idDivida).ok());
        tipo.put("tributoTerrenoVazio", api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0));
        long idTipo = api.post("/api/tipos-rocada", tipo).ok().path("id").asLong();
        RocadaTest.tipoPadrao(api);
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Dono Comunicado", "cnpjCpf", cnpj())).ok().path("id").asLong();
        // The idkey is the table maximum plus 1000, and the lot number is the next one after the
        // highest among type 1 registers.
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        long terreno = jdbc.queryForObject("select coalesce(max(cadastrogeral), 0) + 1 from tribcadastrogeral"
                + " where tipocadastro = 1", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao) values (?, 1, ?, ?, 'N', 'N', ?)", id, terreno, pessoa, LocalDate.now());
        // An empty lot: tipoimovel T, 400 m² of land, no built area, inscrição prefixed 09.08.
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral, arealote,"
                + " areatotalconstruida, inscricaocadastral, tipoimovel) values (?, 1, ?, 400, 0, ?, 'T')", id, terreno,
                "09.08." + terreno);
        JsonNode vinculo = api.post("/api/vinculos", Map.of("descricao", "Proprietário da roçada", "tipoVinculo", 1,
                "ativo", true, "tiposCadastro", List.of(1))).ok();
        // The owner row is principal with 100 percent; its idkey is computed inside the insert the
        // same way, as maximum plus 1000.
        jdbc.update("insert into tribproprietario (idkey, tribcadastrogeral_idkey, pessoa, vinculo, principal, percentual,"
                + " coresponsavelprincipal) values ((select coalesce(max(idkey), 0) + 1000 from tribproprietario), ?, ?, ?,"
                + " 'S', 100, 'N')", id, pessoa, vinculo.path("id").asLong());
        // One lot with 200 of its 400 m² to be cleared and one unit of the kind.
        Map<String, Object> lote = new HashMap<>(Map.of("tipoCadastro", 1, "cadastroGeral", terreno, "areaLote", 400,
                "areaRocada", 200, "areaPasseio", 0, "tipoTerreno", "V", "dataRocada", LocalDate.now().toString(),
                "tipoRocada", Map.of("id", idTipo), "quantidadeTipoRocada", 1));
        JsonNode rocada = api.post("/api/rocadas", Map.of("dataLancamento", LocalDate.now().toString(),
                "dataVencimento", LocalDate.now().plusDays(20).toString(), "cadastros", List.of(lote))).ok();
        long exercicio = rocada.path("exercicio").asLong();
        long numero = rocada.path("rocada").asLong();
        // The request names the roçada by entity and by the exercise and number the POST returned;
        // the notification type is created inline with filter R.
        Map<String, Object> pedido = Map.of("entidade", entidade, "exercicio", exercicio, "idRocada", numero,
                "tipoNotificacao", Map.of("id", api.post("/api/tipo-notificacao-comunicado", Map.of("descricao",
                        "Notificação de roçada", "tipoFiltro", "R")).ok().path("id").asLong()),
                "vinculo", Map.of("id", vinculo.path("id").asLong(), "descricao", vinculo.path("descricao").asText()));
        parametro("VALIDACOMUNICADOVALIDADE", "N");
        Api fiscal = fiscal();

        Api.Response semDebito = fiscal.post("/api/rocadas/gerar-comunicado", pedido);
        assertThat(semDebito.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semDebito.body()).contains("Ainda não foi gerado o débito completo para a roçada " + numero);

        // Debt generation runs in the background, so this call's status is not checked here and
        // the flag is polled instead.
        fiscal.post("/api/rocadas/" + entidade + "/" + exercicio + "/" + numero + "/gerar-debito", null);
        // Polls up to 60 times, 500 ms apart (about 30 seconds), until debitogerado is S; if the
        // flag never changes the loop just ends, and the assertion at 594 then fails.
        for (int i = 0; i < 60 && !"S".equals(jdbc.queryForObject("select debitogerado from tribrocada where entidade = ?"
                + " and exercicio = ? and rocada = ?", String.class, entidade, exercicio, numero)); i++) {
            Thread.sleep(500);
        }
        assertThat(fiscal.post("/api/rocadas/gerar-comunicado", pedido).status()).isEqualTo(HttpStatus.ACCEPTED);

        completed(JobType.COMUNICADO_GERACAO_MANUAL);
        // The roçada keeps the comunicado's id and exercise, which together key the comunicado's
        // lot list.
        Map<String, Object> guardado = jdbc.queryForMap("select idcomunicado, exerciciocomunicado from tribrocada"
                + " where entidade = ? and exercicio = ? and rocada = ?", entidade, exercicio, numero);
        assertThat(guardado.get("idcomunicado")).isNotNull();
        // The comunicado must list exactly one type 1 lot, the new one.
        assertThat(jdbc.queryForList("select cadastrogeral from tribcomunicadocadastro where idcomunicado = ? and"
                + " exercicio = ? and tipocadastro = 1", Long.class, guardado.get("idcomunicado"),
                guardado.get("exerciciocomunicado"))).containsExactly(terreno);
    }
}
