/*
 * Follows one administrative challenge from creation to a ruling that keeps the debt, checking
 * parcel situations and the challenge row in the database. The request nests a debt key inside the
 * challenge, and each parcel gets a copy of that key with its own number. The ruling reuses the
 * same debt key plus the challenge id. The first ruling is sent without a parecerista and must be
 * refused; the second succeeds once a parecerista is registered from a new taxpayer's person.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 44 (contencioso administrativo): a challenge of a debt puts its parcels under administrative appeal; a ruling
 * needs its parecerista; a ruling against the taxpayer that keeps the debt (exararManterDebito, indeferido) gives the
 * parcels back their open situation and closes the challenge.
 */
class ContenciosoTest extends DividaAtivaTest {

    @Test
    void impugnacaoIndeferidaDevolveAsParcelasEEncerra() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de vigilância sanitária");
        long rita = novoContribuinte("Rita Contestante");
        debitoVencido(rita, divida);
        // Situation 1 is read from the API and sent as each parcel's current situation.
        JsonNode aberta = api.get("/api/situacoes-parcela/1").ok();
        long tipo = api.post("/api/tipo-contencioso", Map.of("descricao", "Impugnação de lançamento", "ativo", true,
                "emiteDocumento", false, "geraProtocolo", false)).ok().path("id").asLong();
        Map<String, Object> debitoId = Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipoCadastro", 9,
                "cadastroGeral", rita, "divida", divida, "subDivida", 0);
        // One entry per parcel, 1 and 2, each a mutable copy of debitoId with its own number
        // added.
        List<Map<String, Object>> parcelas = List.of(1, 2).stream().map(parcela -> {
            Map<String, Object> id = new HashMap<>(debitoId);
            id.put("parcela", parcela);
            return Map.<String, Object>of("id", id, "selecionado", true, "situacaoDebito", aberta);
        }).toList();
        // A HashMap, because the debts list is added after construction.
        Map<String, Object> contencioso = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "data", LocalDate.now().toString(), "instancia", 1, "situacao", "A", "situacaoContencioso", "R",
                "observacao", "O contribuinte contesta o valor lançado", "tipoContencioso", Map.of("id", tipo),
                "usuario", FISCAL));
        contencioso.put("debitos", List.of(Map.of("id", debitoId, "situacao", "A", "selecionado", true,
                "parcelas", parcelas)));
        Api fiscal = fiscal();

        long id = fiscal.post("/api/contenciosos", contencioso).ok().path("id").asLong();

        // Saving the challenge moves both parcels from situation 1 to 22.
        assertThat(situacoes(rita)).containsExactly(22L, 22L);
        Map<String, Object> debitoExarado = new HashMap<>(debitoId);
        debitoExarado.put("idContencioso", id);
        Map<String, Object> parecer = new HashMap<>(Map.of("id", id, "parecer", "I", "observacao", "Indeferido",
                "motivoParecer", "O valor lançado está correto",
                "debitos", List.of(Map.of("id", debitoExarado, "selecionado", true))));
        assertThat(fiscal.post("/api/contenciosos/" + id + "/exararManterDebito", parecer).body())
                .contains("O parecerista não foi informado.");
        // A parecerista is registered from a person, so a new taxpayer is created only to obtain
        // one.
        long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, novoContribuinte("Sônia Parecerista"));
        parecer.put("parecerista", Map.of("id", api.post("/api/parecerista", Map.of("pessoa", Map.of("id", pessoa),
                "ativo", true)).ok().path("id").asLong()));

        fiscal.post("/api/contenciosos/" + id + "/exararManterDebito", parecer).ok();

        // The ruling returns both parcels to situation 1 and sets the challenge row's situacao to
        // "E".
        assertThat(situacoes(rita)).containsExactly(1L, 1L);
        assertThat(jdbc.queryForObject("select situacao from tribcontencioso where idcontencioso = ?", String.class, id))
                .isEqualTo("E");
    }

    /**
     * Situations of a tipocadastro 9 register's parcels, ordered by parcel number so assertions
     * can list them as parcel 1, then parcel 2.
     */
    private List<Long> situacoes(long cadastro) {
        return jdbc.queryForList("select situacaodebito from tribdebitoparcela where tipocadastro = 9 and cadastrogeral = ? "
                + "order by parcela", Long.class, cadastro);
    }
}
