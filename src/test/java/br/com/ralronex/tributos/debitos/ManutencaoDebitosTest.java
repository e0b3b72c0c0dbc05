/*
 * Checks the upkeep of a debt launched by hand: two parcels of 30.00 on a new avulso register and
 * a new dívida. Notes are posted by FISCAL, keyed by the debt's fields plus a sequence, and a
 * parcel note also carries the parcel number. Both lists are read back through the same query
 * filter. The due-date test moves only parcel 2 and checks that parcel 1 keeps its own date. The
 * transfer test needs a cancellation motive first, and it checks that a transfer without a note is
 * refused, then checks the parcels left on each register afterwards.
 */
package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import org.springframework.http.HttpStatus;

/**
 * Group 22: notes on a debt and on a parcel, the due date of a parcel changed, and parcels transferred to another
 * register.
 */
class ManutencaoDebitosTest extends DebitosTest {

    @Test
    void notesAreKeptOnTheDebtAndOnItsParcel() throws Exception {
        JsonNode debito = debito("Fábio Anotado", "24681357928", "TXOBS");
        Api fiscal = fiscal();
        // The key is a mutable HashMap, so the sequence, and for the parcel note the parcel
        // number, can be added to it.
        Map<String, Object> chave = chave(debito);
        chave.put("sequencia", 1);
        fiscal.post("/api/debito-observacoes", Map.of("id", chave, "observacao", "Contribuinte notificado"))
                .expect(HttpStatus.CREATED);
        // The parcel key is a copy, so adding the parcel number does not change the debt note's
        // key, which was already sent.
        Map<String, Object> chaveParcela = new HashMap<>(chave);
        chaveParcela.put("parcela", 2);
        fiscal.post("/api/debito-parcelas-observacoes", Map.of("id", chaveParcela, "observacao", "Parcela contestada"))
                .expect(HttpStatus.CREATED);

        // The filter repeats the debt's key fields and fixes subDivida at 0, the subdívida in
        // which the notes of this debt are looked up.
        String filtro = "entidade=" + debito.path("entidade").asLong() + "&exercicio=" + EXERCICIO + "&tipoCadastro=9&cadastroGeral="
                + debito.path("cadastroGeral").asLong() + "&divida=" + debito.path("divida").asLong() + "&subDivida=0";
        JsonNode notas = api.get("/api/debito-observacoes/by-debito?" + filtro).ok();
        assertThat(values(notas, "observacao")).containsExactly("Contribuinte notificado");
        // The note was posted through fiscal(), so it is recorded under that user.
        assertThat(notas.path(0).path("usuario").asText()).isEqualTo(FISCAL);
        assertThat(values(api.get("/api/debito-parcelas-observacoes/by-debito?" + filtro + "&parcela=2").ok(), "observacao"))
                .containsExactly("Parcela contestada");
        // Only parcel 2 was given a note, so the list for parcel 1 is empty.
        assertThat(api.get("/api/debito-parcelas-observacoes/by-debito?" + filtro + "&parcela=1").ok()).isEmpty();
    }

    @Test
    void dueDateOfTheChosenParcelIsChanged() throws Exception {
        JsonNode debito = debito("Gabi Prorrogada", "13579246828", "TXVEN");
        String cadastro = debito.path("cadastroGeral").asText();
        // The search is made by register, and it finds both parcels of the one debt.
        JsonNode parcelas = api.post("/api/alteracao-vencimentos/search", Map.of("tipoCadastro", "9", "cadastroGeral", cadastro)).ok();
        assertThat(values(parcelas.path("content"), "parcela")).containsExactly("1", "2");

        // Day 15 can never equal parcel 1's date, which debitoManual puts on the 10th of next
        // month, so the inequality check below is meaningful.
        LocalDate novoVencimento = LocalDate.now().plusMonths(6).withDayOfMonth(15);
        api.put("/api/alteracao-vencimentos", Map.of("tipoCadastro", "9", "cadastroGeral", cadastro, "parcela", "2",
                "dataVencimento", novoVencimento.toString())).ok();

        String parcela = "/api/debitos/" + debito.path("idDebito").asLong() + "/parcelas/";
        assertThat(api.get(parcela + "2").ok().path("dataVencimento").asText()).isEqualTo(novoVencimento.toString());
        assertThat(api.get(parcela + "1").ok().path("dataVencimento").asText()).isNotEqualTo(novoVencimento.toString());
    }

    @Test
    void parcelsAreTransferredToAnotherRegister() throws Exception {
        JsonNode debito = debito("Hugo Vendedor", "11223344517", "TXTRA");
        // The value returned is the register's id (idkey), which is what the transfer takes as
        // idCadastroDestino; its number is looked up further on.
        long destino = cadastroAvulso("Iara Compradora", "55667788950");
        // The motive is made together with the cancellation kind 3 and the accrual setup that it
        // rests on.
        JsonNode motivo = motivoCancelamento();
        long origem = debito.path("cadastroGeral").asLong();
        JsonNode parcelas = api.post("/api/transferencia-debito/debitos-parcelas", Map.of("tipoCadastro", 9, "cadastroGeral", origem))
                .ok().path("content");
        assertThat(parcelas).hasSize(2);
        // Index 1 is the second of the two parcels, and its id must be positive for the transfer
        // to name a real parcel.
        long segunda = parcelas.path(1).path("idDebitoParcela").asLong();
        assertThat(segunda).isPositive();
        Map<String, Object> transferencia = new HashMap<>();
        transferencia.put("idCadastroDestino", destino);
        transferencia.put("idMotivoCancelamento", motivo.path("id").asLong());
        transferencia.put("idsDebitosParcelas", List.of(segunda));
        Api fiscal = fiscal();
        // The payload has everything except observacao, and it is rejected with a client error.
        assertThat(fiscal.post("/api/transferencia-debito/transferir", transferencia).status().is4xxClientError())
                .as("transfer without a note").isTrue();

        transferencia.put("observacao", "Imóvel vendido");
        assertThat(fiscal.post("/api/transferencia-debito/transferir", transferencia).ok().path("observacao").asText())
                .isEqualTo("Imóvel vendido");
        long cadastroDestino = jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class, destino);
        // Only the second parcel moved, so the destination register shows a single parcel of 30.0.
        assertThat(values(api.post("/api/transferencia-debito/debitos-parcelas", Map.of("tipoCadastro", 9,
                "cadastroGeral", cadastroDestino)).ok().path("content"), "valor")).containsExactly("30.0");
        // The origin keeps only its first parcel.
        assertThat(api.post("/api/transferencia-debito/debitos-parcelas", Map.of("tipoCadastro", 9, "cadastroGeral", origem))
                .ok().path("content")).hasSize(1);
    }

    /**
     * Two parcels of 30.00, so the debt totals 60.00.
     */
    private JsonNode debito(String nome, String cpf, String tributo) throws Exception {
        return debitoManual(avulso(nome, cpf), novaDivida(tributo, "Taxa " + tributo), tributo, 30.00, 30.00);
    }

    /**
     * Every key field is read as a long, including entidade and exercicio.
     */
    private static Map<String, Object> chave(JsonNode debito) {
        Map<String, Object> chave = new HashMap<>();
        for (String campo : List.of("entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida")) {
            chave.put(campo, debito.path(campo).asLong());
        }
        return chave;
    }
}
