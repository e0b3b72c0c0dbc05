package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 25 (carnês): a carnê of the open parcels of a debt issued by the AISE service (REST) and its PDF, and a carnê
 * by payment form, issued once and kept on the debt.
 */
class CarnesTest extends DebitosTest {

    @Test
    void carneOfTheOpenParcelsIsIssuedByAiseAndPrinted() throws Exception {
        long cadastro = avulso("Nina Carnê", "16180339805");
        debitoManual(cadastro, novaDivida("TXCAR", "Taxa de carnê"), "TXCAR", 35.00, 35.00, 35.00);

        JsonNode debitos = api.get("/api/debitoscarne?tipoCadastro=9&cadastroGeral=" + cadastro).ok();
        assertThat(debitos).hasSize(1);
        assertThat(values(debitos.path(0).path("parcelas"), "parcela")).containsExactly("1", "2", "3");
        String url = fiscal().post("/api/carne", debitos.get(0)).ok().path("url").asText();
        String carne = url.replaceAll(".*[?&]value=(\\d+).*", "$1");
        assertThat(BoletosTest.pdf(url)).contains("Carnê " + carne, "cadastro 9/" + cadastro + " parcela 1,2,3", "Total 105.00");
        assertThat(BoletosTest.pdf(api.get("/api/imprimircarne?carne=" + carne).ok().path("url").asText()))
                .contains("Carnê " + carne);
    }

    @Test
    void carneByPaymentFormIsIssuedOnceAndKeptOnTheDebt() throws Exception {
        long cadastro = avulso("Otto Parcelado", "14142135651");
        long idDebito = debitoManual(cadastro, novaDivida("TXFPG", "Taxa por forma"), "TXFPG", 50.00, 50.00)
                .path("idDebito").asLong();
        formaPagamentoPadrao();
        Api fiscal = fiscal();

        String url = fiscal.post("/api/carne/gera-carne-forma-pagamento", Map.of("idDebito", idDebito, "formaPagamento", 990))
                .ok().path("url").asText();
        assertThat(url).contains("formaPagamento=990");
        String carne = url.replaceAll(".*[?&]value=(\\d+).*", "$1");
        assertThat(BoletosTest.pdf(url)).contains("Carnê " + carne, "parcela 1 ", "parcela 2 ", "Total 100.00");
        assertThat(jdbc.queryForObject("select carne from tribdebitocarne where iddebito = ?", Long.class, idDebito))
                .isEqualTo(Long.valueOf(carne));

        assertThat(fiscal.post("/api/carne/gera-carne-forma-pagamento", Map.of("idDebito", idDebito, "formaPagamento", 990))
                .ok().path("url").asText()).as("the carnê kept on the debt").contains("value=" + carne + "&");
        assertThat(fiscal.post("/api/carne/gera-carne-forma-pagamento", Map.of("idDebito", 987654, "formaPagamento", 990))
                .status().isError()).as("debt that does not exist").isTrue();
    }
}
