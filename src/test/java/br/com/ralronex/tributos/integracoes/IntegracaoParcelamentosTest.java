package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Group 72 (instalment integrators, {@code /api/integracao/parcelamentos}): the parcels of a parcelamento contract
 * (number and year) come with the debtor's CPF, number, value with its accruals, due date and situation, in parcel
 * order; an unknown contract has none. The parcelamento itself is made by the AISE service, so its row is put in
 * the table and the debt of a register is bound to it.
 */
class IntegracaoParcelamentosTest extends DebitosTest {

    @Test
    void contractParcelsWithTheirValuesAndDebtor() throws Exception {
        acrescimos();
        long cadastro = avulso("Paula Parcelada", "99220177170");
        JsonNode debito = debitoManual(cadastro, novaDivida("TXPCL", "Taxa parcelada"), "TXPCL", 45.00, 45.00);
        jdbc.update("insert into tribparcelamento (idparcelamento, entidade, anocontrato, numerocontrato)"
                + " values (992201, ?, ?, 992201) on conflict do nothing", entidadePrincipal(), EXERCICIO);
        jdbc.update("update tribdebito set idparcelamento = 992201 where iddebito = ?", debito.path("idDebito").asLong());

        JsonNode parcelas = api.get("/api/integracao/parcelamentos/992201/" + EXERCICIO).ok();
        assertThat(values(parcelas, "numeroParcela")).containsExactly("1", "2");
        assertThat(values(parcelas, "cpfCnpj")).containsOnly("99220177170");
        parcelas.forEach(parcela -> assertThat(parcela.path("valorParcela").asDouble()).isEqualTo(45.00));

        assertThat(api.get("/api/integracao/parcelamentos/992299/" + EXERCICIO).ok()).isEmpty();
    }
}
