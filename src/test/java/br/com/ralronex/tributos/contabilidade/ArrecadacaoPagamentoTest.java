package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 59 (consultas de arrecadação) with a real payment: a boleto issued by the program and paid in a manual payment
 * lot of an open day is counted in that day's collection of payments.
 */
class ArrecadacaoPagamentoTest extends DebitosTest {

    private static final String DIA = "2018-05-14";

    @Test
    void paidBoletoIsCountedInTheCollectionOfItsDay() throws Exception {
        long entidade = entidadePrincipal();
        long cadastro = avulso("Pedro Pagante Luz", "70717273768");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXPAG"), "TXPAG", 35.00);
        Api fiscal = fiscal();
        JsonNode boleto = fiscal.post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", 1)))).ok().path(0);
        long convenio = jdbc.queryForObject("select c.id from tribbloqueto b join tribmodelobloqueto m"
                + " on m.modelobloqueto = b.modelobloqueto join tribconvenio c on c.entidade = m.entidade"
                + " and c.convenio = m.convenio where b.idkey = ?", Long.class, boleto.path("id").asLong());
        api.put("/api/movimentacao-diaria/abrir", List.of(DIA)).ok();

        fiscal.post("/api/pagamento-lotes-manuais", Map.of("entidade", entidade, "exercicio", 2018, "dataLote", DIA,
                "dataMovimento", DIA, "dataCredito", DIA, "convenio", convenio, "boletos", List.of(Map.of("id",
                        boleto.path("id").asLong(), "nossoNumero", boleto.path("nossoNumero").asText())))).ok();

        JsonNode porTipo = api.post("/api/arrecadacao/arrecadacao-por-tipo", Map.of("dataInicio", DIA, "dataFim", DIA))
                .ok().path("itens");
        JsonNode pagamentos = porTipo.path(values(porTipo, "tipo").indexOf("Pagamentos"));
        assertThat(pagamentos.path("valorTotal").decimalValue()).isEqualByComparingTo("35.00");
    }
}
