/*
 * Exercises the cancellation of debt parcels through the REST API and checks each effect by
 * reading the parcel's situation back. The first test cancels parcel 1 directly and then reverses
 * it, the second routes the cancellation of parcel 2 through an approval request, and the third
 * cancels with a remission motive and queries the tax movements. All three build their debt with
 * the private debito helper, which uses registers and debts made by the inherited DebitosTest
 * helpers. All three then send requests built by cancelamento and parcela, so the parcel key
 * format lives in one place.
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

/**
 * Group 23: a parcel of a debt cancelled, the cancellation reversed, and the approval flow that cancels on approval.
 * Group 59: a parcel remitted (a motive of kind Remissão) is listed and summed by the taxpayer's CPF or name.
 */
class CancelamentoDebitosTest extends DebitosTest {

    /**
     * Parcel situation codes as returned in situacaoDebito; the tests compare against them to tell
     * an open parcel from a cancelled one.
     */
    private static final long ABERTO = 1;
    private static final long CANCELADO = 7;

    @Test
    void parcelIsCancelledAndTheCancellationReversed() throws Exception {
        JsonNode debito = debito("Carla Cancelada", "12345678909", "TXCAN");
        JsonNode motivo = motivoCancelamento();
        Api fiscal = fiscal();

        // Only parcel 1 is sent, so its item carries that parcel's 30.00 and parcel 2 must stay
        // open.
        JsonNode cancelamento = fiscal.post("/api/cancelamentos-debito/por-parcela", cancelamento(debito, motivo, 1)).ok();
        assertThat(cancelamento.path("itens").path(0).path("valor").asDouble()).isEqualTo(30.00);
        assertThat(situacao(debito, 1)).isEqualTo(CANCELADO);
        assertThat(situacao(debito, 2)).isEqualTo(ABERTO);
        assertThat(api.get("/api/debitos/" + debito.path("idDebito").asLong() + "/cancelamentos/1").ok()).isNotEmpty();

        // The reversal URL is keyed by entity, exercise and the cancellation's own id, which the
        // response nests as id.id.
        String estorno = "/api/estorno-cancelamentos-debito/por-parcela/" + debito.path("entidade").asLong() + "/" + EXERCICIO
                + "/" + cancelamento.path("id").path("id").asLong();
        Map<String, Object> parcela = parcela(debito, 1);
        parcela.put("dataEstorno", LocalDate.now().toString());
        // The first reversal omits observacao; the 4xx answer must leave parcel 1 cancelled, which
        // the next assertion checks.
        assertThat(fiscal.post(estorno, List.of(parcela)).status().is4xxClientError()).as("reversal without a motive").isTrue();
        assertThat(situacao(debito, 1)).isEqualTo(CANCELADO);

        // The same parcel map is reused, so the retry differs from the rejected request only by
        // the added observacao.
        parcela.put("observacao", "Cancelado por engano");
        fiscal.post(estorno, List.of(parcela)).ok();
        assertThat(situacao(debito, 1)).isEqualTo(ABERTO);
    }

    @Test
    void approvedRequestCancelsAndARejectedOneCannotBeApproved() throws Exception {
        JsonNode debito = debito("Davi Solicitante", "98765432100", "TXAPR");
        JsonNode motivo = motivoCancelamento();
        Api fiscal = fiscal();
        // The approval item points at the parcel-2 revenue row, matched by register and by
        // guiarecolhimento equal to the debt's divida, so the approval cancels that parcel only.
        long receita = jdbc.queryForObject("select iddebitoparcelareceita from tribdebitoparcelareceita where tipocadastro = 9"
                + " and cadastrogeral = ? and guiarecolhimento = ? and parcela = 2", Long.class,
                debito.path("cadastroGeral").asLong(), debito.path("divida").asLong());
        // Map.of builds an immutable request, so it can be posted twice; the second post opens a
        // fresh request to reject.
        Map<String, Object> pedido = Map.of("solicitacaoAprovacao", Map.of("observacao", "Parcela em duplicidade",
                "tipoAprovacao", "CANCELAMENTO"), "itens", List.of(Map.of("idDebitoParcelaTributo", receita)));

        JsonNode aprovada = fiscal.post("/api/solicitacao-aprovacao", pedido).ok();
        assertThat(aprovada.path("situacao").asText()).isEqualTo("PENDENTE");
        // A HashMap is used because solicitacaoAprovacao is replaced later to aim the same
        // approval at the rejected request.
        Map<String, Object> aprovacao = new HashMap<>();
        aprovacao.put("solicitacaoAprovacao", Map.of("id", aprovada.path("id").asLong(), "motivo", "Conferido"));
        aprovacao.put("tipoFiltro", "P");
        aprovacao.put("cancelamentoParcelasFormDTO", cancelamento(debito, motivo, 2));
        JsonNode resultado = fiscal.put("/api/solicitacao-aprovacao/aprovar", aprovacao).ok();
        assertThat(resultado.path("situacao").asText()).isEqualTo("APROVADO");
        // The returned identifier is prefixed with entity and exercise, for example
        // "<entidade>/<EXERCICIO>/...".
        assertThat(resultado.path("identificador").asText()).startsWith(debito.path("entidade").asLong() + "/" + EXERCICIO + "/");
        assertThat(situacao(debito, 2)).isEqualTo(CANCELADO);
        // an approved request, its cancellation made, is no longer rejected
        assertThat(fiscal.put("/api/solicitacao-aprovacao/rejeitar", Map.of("id", aprovada.path("id").asLong(),
                "motivo", "Sem fundamento")).status().is2xxSuccessful()).isFalse();

        JsonNode rejeitada = fiscal.post("/api/solicitacao-aprovacao", pedido).ok();
        assertThat(fiscal.put("/api/solicitacao-aprovacao/rejeitar", Map.of("id", rejeitada.path("id").asLong(),
                "motivo", "Sem fundamento")).ok().path("situacao").asText()).isEqualTo("REJEITADO");
        aprovacao.put("solicitacaoAprovacao", Map.of("id", rejeitada.path("id").asLong(), "motivo", "Conferido"));
        // Approving a request that was already rejected must not succeed.
        assertThat(fiscal.put("/api/solicitacao-aprovacao/aprovar", aprovacao).status().is2xxSuccessful()).isFalse();
    }

    @Test
    void remissionIsListedAndSummedByTaxpayer() throws Exception {
        JsonNode debito = debito("Rita Remida", "69314718050", "TXREM");
        motivoCancelamento();
        // The deduction type with id 2 is created only when the lookup yields a missing node, so
        // the test runs whether or not it is seeded.
        if (api.get("/api/tiposdeducao/2").ok().isMissingNode()) {
            api.post("/api/tiposdeducao", Map.of("id", 2, "descricao", "Remissão")).ok();
        }
        // The remission motive takes the place of the cancellation motive, so the movement is
        // filed under type 2.
        JsonNode remissao = api.post("/api/motivos-deducao", Map.of("entidade", debito.path("entidade").asLong(),
                "exercicio", EXERCICIO, "descricao", "Remissão concedida por lei municipal", "tipoDeducao", Map.of("id", 2),
                "tipoMotivoDesconto", 1)).ok();
        fiscal().post("/api/cancelamentos-debito/por-parcela", cancelamento(debito, remissao, 1)).ok();

        // Both bounds are today, matching the dataCancelamento that cancelamento sets, so only
        // movements made during this run fall in the period.
        String periodo = "?tipoMovimentacaoTributo=REMISSAO&dataInicial=" + LocalDate.now() + "&dataFinal=" + LocalDate.now();
        JsonNode movimentos = api.get("/api/movimentacao-tributo" + periodo + "&cpfCnpj=69314718050").ok().path("content");
        assertThat(values(movimentos, "contribuinte")).containsExactly("Rita Remida");
        assertThat(movimentos.path(0).path("valor").asDouble()).isEqualTo(30.00);
        // The lower-case name still finds the movement, so the summary's contributor filter is
        // checked as case-insensitive.
        JsonNode resumo = api.get("/api/movimentacao-tributo/resumo" + periodo + "&contribuinte=rita remida").ok().path("content");
        // The deduction type is reported as id, dash and description, for example "2-Remissão".
        assertThat(values(resumo, "tpDeducao")).containsExactly("2-" + api.get("/api/tiposdeducao/2").ok().path("descricao").asText());
        assertThat(resumo.path(0).path("valorTotal").asDouble()).isEqualTo(30.00);
        assertThat(api.get("/api/movimentacao-tributo/total-resumo" + periodo + "&contribuinte=Rita Remida").ok()
                .path("valorTotal").asDouble()).isEqualTo(30.00);
        // An unrelated name must yield an empty page, showing the filter narrows the results.
        assertThat(api.get("/api/movimentacao-tributo" + periodo + "&contribuinte=Outro Nome").ok().path("content")).isEmpty();
    }

    /** A debt of two parcels of 30.00 of a new register. */
    private JsonNode debito(String nome, String cpf, String tributo) throws Exception {
        long cadastro = avulso(nome, cpf);
        long divida = novaDivida(tributo, "Taxa " + tributo);
        JsonNode debito = debitoManual(cadastro, divida, tributo, 30.00, 30.00);
        return debito;
    }

    /**
     * Reads one parcel of the debt and returns its situation code, to compare against ABERTO and
     * CANCELADO.
     */
    private long situacao(JsonNode debito, int parcela) {
        return api.get("/api/debitos/" + debito.path("idDebito").asLong() + "/parcelas/" + parcela).ok().path("situacaoDebito").asLong();
    }

    /**
     * Builds the parcel key the API expects from the debt's identifying fields as longs; a field
     * absent from the debt JSON becomes 0, since Jackson's asLong on a missing node returns 0.
     */
    private static Map<String, Object> parcela(JsonNode debito, int parcela) {
        Map<String, Object> chave = new HashMap<>();
        for (String campo : List.of("idDebito", "entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida")) {
            chave.put(campo, debito.path(campo).asLong());
        }
        chave.put("parcela", parcela);
        return chave;
    }

    /**
     * Builds the cancellation form for a single parcel; the date is today, which is what the
     * movement period in the remission test relies on.
     */
    private static Map<String, Object> cancelamento(JsonNode debito, JsonNode motivo, int parcela) {
        Map<String, Object> cancelamento = new HashMap<>();
        cancelamento.put("entidade", debito.path("entidade").asLong());
        cancelamento.put("exercicio", EXERCICIO);
        cancelamento.put("dataCancelamento", LocalDate.now().toString());
        cancelamento.put("motivo", "Cobrança em duplicidade");
        cancelamento.put("motivoCancelamento", motivo);
        cancelamento.put("situacaoLegal", 0);
        cancelamento.put("tipoDeducao", Map.of("id", 3));
        cancelamento.put("parcelas", List.of(parcela(debito, parcela)));
        return cancelamento;
    }
}
