/*
 * Pays a boleto through the HTTP API and follows the payment into the collection report and the
 * accounting integration. A debt of 35.00 gets a boleto, the day DIA is opened, and a manual
 * payment lot for that day pays the boleto under the convênio of its model; the report by type
 * then counts it. Next the accounting parameters and the bank account are set, a TCE operation
 * type is registered, and the day is closed and integrated. The test then polls until the day's
 * situation is C before reading the integration lot and the collection diary.
 */
package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 59 (consultas de arrecadação, integração contábil) with a real payment: a boleto issued by the program and paid
 * in a manual payment lot of an open day is counted in that day's collection of payments; the day, closed, is
 * integrated with the accounting (a lot of its payment, in the collection diary).
 */
class ArrecadacaoPagamentoTest extends DebitosTest {

    /**
     * Every date of the lot, the reports and the day's movement is this one day.
     */
    private static final String DIA = "2018-05-14";

    @Test
    void paidBoletoIsCountedInTheCollectionOfItsDay() throws Exception {
        long entidade = entidadePrincipal();
        long cadastro = avulso("Pedro Pagante Luz", "70717273768");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXPAG"), "TXPAG", 35.00);
        Api fiscal = fiscal();
        // The first boleto returned for parcel 1 of the debt; its id and nossoNumero identify it
        // in the payment lot.
        JsonNode boleto = fiscal.post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", 1)))).ok().path(0);
        // The convênio is reached through the boleto's model: boleto to modelo by modelobloqueto,
        // then to convênio by entidade and convênio number.
        long convenio = jdbc.queryForObject("select c.id from tribbloqueto b join tribmodelobloqueto m"
                + " on m.modelobloqueto = b.modelobloqueto join tribconvenio c on c.entidade = m.entidade"
                + " and c.convenio = m.convenio where b.idkey = ?", Long.class, boleto.path("id").asLong());
        // The day is opened before the lot is posted.
        api.put("/api/movimentacao-diaria/abrir", List.of(DIA)).ok();

        fiscal.post("/api/pagamento-lotes-manuais", Map.of("entidade", entidade, "exercicio", 2018, "dataLote", DIA,
                "dataMovimento", DIA, "dataCredito", DIA, "convenio", convenio, "boletos", List.of(Map.of("id",
                        boleto.path("id").asLong(), "nossoNumero", boleto.path("nossoNumero").asText())))).ok();

        JsonNode porTipo = api.post("/api/arrecadacao/arrecadacao-por-tipo", Map.of("dataInicio", DIA, "dataFim", DIA))
                .ok().path("itens");
        // The Pagamentos item is picked by the position of that text among the tipo values of the
        // items.
        JsonNode pagamentos = porTipo.path(values(porTipo, "tipo").indexOf("Pagamentos"));
        assertThat(pagamentos.path("valorTotal").decimalValue()).isEqualByComparingTo("35.00");

        // closed, the day is integrated with the accounting (its account integrates collection): a lot of its payment,
        // whose 35.00 is in the collection diary
        Parametros.gerais(api, "CONTABILIZAREGIMEDATAPAGAMENTO", "N", "INTEGRACAOPATRIMONIALENTIDADE", "N");
        // The bank account is reached through the convênio's contaBancaria id, then changed and
        // sent back whole.
        ObjectNode conta = (ObjectNode) api.get("/api/contas-bancarias/" + api.get("/api/convenios/" + convenio).ok()
                .path("contaBancaria").path("id").asLong()).ok();
        // ObjectNode.put returns the same node, so the body is the whole account with
        // integraArrecadacao set to true.
        api.put("/api/contas-bancarias/" + conta.path("id").asLong(), conta.put("integraArrecadacao", true)).ok();
        // Operation type with codigoTce 1, the code checked in the diary below.
        api.post("/api/tipos-operacao-tce", Map.of("id", 500, "descricao", "Arrecadação", "uf", "PR", "codigoTce", "1",
                "tipoOperacaoPadrao", true)).ok();
        // The day is closed first and only then integrated.
        api.put("/api/movimentacao-diaria/fechar", List.of(DIA)).ok();
        api.post("/api/integracao-contabil/integrar-datas", List.of(DIA)).ok();
        String situacao = "";
        // Polls every 250 ms, up to 60 times (about 15 seconds), until the day's codigoSituacao is
        // C.
        for (int tentativa = 0; tentativa < 60 && !"C".equals(situacao); tentativa++) {
            Thread.sleep(250);
            situacao = api.get("/api/movimentacao-diaria/situacao?dataMovimento=" + DIA).ok().path("codigoSituacao").asText();
        }
        assertThat(situacao).isEqualTo("C");
        // Exactly one integration lot, and one diary row that holds the 35.00 paid.
        assertThat(api.get("/api/lote-integracao-contabil/search").ok().path("content")).hasSize(1);
        JsonNode diario = api.get("/api/diario-arrecadacao?entidade=" + entidade + "&dataInicial=" + DIA + "&dataFinal=" + DIA)
                .ok();
        assertThat(diario).hasSize(1);
        assertThat(diario.path(0).path("valorTributo").decimalValue()).isEqualByComparingTo("35.00");
        assertThat(diario.path(0).path("codigoTipoOperacao").asText()).isEqualTo("1");
    }
}
