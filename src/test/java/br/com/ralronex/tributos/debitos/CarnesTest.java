/*
 * Checks carnê issuance in three ways: from the open parcels the API lists for a register, by
 * payment form for a given debt, and by the program from a debt's key fields. Each test reads the
 * carnê number out of the returned PDF URL and reads the PDF through BoletosTest.pdf. Each then
 * looks the carnê up by register, and where the code allows, by number. Repeated issuance is also
 * checked: the first route refuses a second carnê, the payment-form route returns the same one,
 * and the last test records delivery through a PATCH.
 */
package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 25 (carnês): a carnê of the open parcels of a debt issued by the AISE service (REST), its PDF and the carnê
 * found by the debt's register, and a carnê by payment form, issued once, kept on the debt and found by its register; a
 * carnê issued by the program found by its number and by its register (through its boletos) and delivered.
 */
class CarnesTest extends DebitosTest {

    @Test
    void carneOfTheOpenParcelsIsIssuedByAiseAndPrinted() throws Exception {
        long cadastro = avulso("Nina Carnê", "16180339805");
        // Three parcels of 35.00 give the total checked later: 3 × 35.00 = 105.00.
        debitoManual(cadastro, novaDivida("TXCAR", "Taxa de carnê"), "TXCAR", 35.00, 35.00, 35.00);

        JsonNode debitos = api.get("/api/debitoscarne?tipoCadastro=9&cadastroGeral=" + cadastro).ok();
        assertThat(debitos).hasSize(1);
        assertThat(values(debitos.path(0).path("parcelas"), "parcela")).containsExactly("1", "2", "3");
        Api fiscal = fiscal();
        String url = fiscal.post("/api/carne", debitos.get(0)).ok().path("url").asText();
        // The carnê number is the digits after value= in the URL, for example
        // "...?value=123&formaPagamento=990" gives "123"; without a value parameter the whole URL
        // would be kept.
        String carne = url.replaceAll(".*[?&]value=(\\d+).*", "$1");
        assertThat(BoletosTest.pdf(url)).contains("Carnê " + carne, "cadastro 9/" + cadastro + " parcela 1,2,3", "Total 105.00");
        assertThat(BoletosTest.pdf(api.get("/api/imprimircarne?carne=" + carne).ok().path("url").asText()))
                .contains("Carnê " + carne);
        JsonNode doCadastro = api.post("/api/carne/consulta", Map.of("entidade", entidadePrincipal(), "tipoCadastro", 9,
                "cadastroGeral", String.valueOf(cadastro))).ok().path("content");
        assertThat(values(doCadastro, "carne")).as("found by its register").containsExactly(carne);
        // Posting the same debt again must fail, since its carnê was already issued.
        assertThat(fiscal.post("/api/carne", debitos.get(0)).status().isError()).as("the debt's carnê already issued").isTrue();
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
        // Two parcels of 50.00 each appear on their own line, with a total of 100.00.
        assertThat(BoletosTest.pdf(url)).contains("Carnê " + carne, "parcela 1 ", "parcela 2 ", "Total 100.00");
        // The number issued is stored against the debt, which is what lets the second request
        // reuse it.
        assertThat(jdbc.queryForObject("select carne from tribdebitocarne where iddebito = ?", Long.class, idDebito))
                .isEqualTo(Long.valueOf(carne));
        JsonNode doCadastro = api.post("/api/carne/consulta", Map.of("entidade", entidadePrincipal(), "tipoCadastro", 9,
                "cadastroGeral", String.valueOf(cadastro))).ok().path("content");
        assertThat(values(doCadastro, "carne")).as("found by its register").containsExactly(carne);

        // The trailing "&" makes the match exact, so a different number that merely starts with
        // the same digits would not pass.
        assertThat(fiscal.post("/api/carne/gera-carne-forma-pagamento", Map.of("idDebito", idDebito, "formaPagamento", 990))
                .ok().path("url").asText()).as("the carnê kept on the debt").contains("value=" + carne + "&");
        // An id with no debt behind it must produce an error rather than an empty carnê.
        assertThat(fiscal.post("/api/carne/gera-carne-forma-pagamento", Map.of("idDebito", 987654, "formaPagamento", 990))
                .status().isError()).as("debt that does not exist").isTrue();
    }

    @Test
    void carneIssuedByTheProgramHoldsABoletoPerParcelAndIsDelivered() throws Exception {
        long cadastro = avulso("Sara Carnê", "30102999589");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXCPR"), "TXCPR", 40.00, 40.00);
        Map<String, Object> carne = new java.util.HashMap<>();
        // Copies the same key fields that identify a debt elsewhere in these tests, then adds the
        // payment forms the carnê is built from.
        for (String campo : java.util.List.of("idDebito", "entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida")) {
            carne.put(campo, debito.path(campo).asLong());
        }
        carne.put("formasPagamento", java.util.List.of(Map.of("formaPagamento", 990, "tipoFormaPagamento", "P")));
        Api fiscal = fiscal();

        String url = fiscal.post("/api/carne/gerar", carne).ok().path("url").asText();
        String numero = url.replaceAll(".*[?&]value=(\\d+).*", "$1");
        assertThat(BoletosTest.pdf(url)).contains("Carnê " + numero + "/" + EXERCICIO + " cadastro 9/" + cadastro);
        // One boleto per parcel: the two 40.00 parcels must give exactly two rows for the
        // register.
        assertThat(jdbc.queryForObject("select count(*) from tribbloqueto where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, cadastro)).isEqualTo(2L);
        Map<String, Object> consulta = Map.of("entidade", debito.path("entidade").asLong(), "carne", numero);
        JsonNode encontrado = api.post("/api/carne/consulta", consulta).ok().path("content");
        assertThat(values(encontrado, "cadastroGeral")).containsExactly(String.valueOf(cadastro));
        JsonNode doCadastro = api.post("/api/carne/consulta", Map.of("entidade", debito.path("entidade").asLong(),
                "tipoCadastro", 9, "cadastroGeral", String.valueOf(cadastro))).ok().path("content");
        // The register search finds this carnê through the boletos that carry the register, not
        // from the carnê request itself.
        assertThat(values(doCadastro, "carne")).as("found by its register, through its boletos").containsExactly(numero);

        Map<String, Object> id = Map.of("entidade", debito.path("entidade").asLong(), "exercicio", EXERCICIO, "carne", Long.valueOf(numero));
        // Per its label, situation 1 needs a motive, so the bare request must answer 4xx.
        assertThat(fiscal.patch("/api/carne", Map.of("carneIdDTO", id, "situacaoCarne", 1)).status().is4xxClientError())
                .as("returned without a motive").isTrue();
        // Situation 0 is accepted with 204 No Content, and the follow-up lookup then reports it as
        // "Entregue".
        fiscal.patch("/api/carne", Map.of("carneIdDTO", id, "situacaoCarne", 0)).expect(org.springframework.http.HttpStatus.NO_CONTENT);
        assertThat(api.post("/api/carne/consulta", consulta).ok().path("content").path(0).path("descricaoSituacaoCarne").asText())
                .isEqualTo("Entregue");
    }
}
