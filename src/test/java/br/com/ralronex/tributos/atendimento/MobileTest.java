/*
 * Covers the citizen app endpoints and the web portal configuration. The first test builds one
 * register with a single debt for one CPF and one register without debts for another, then checks
 * the registers with open debts, their kinds, the debts falling due within a number of days and
 * the register search, including the refusal when no CPF is given. The second test seeds the
 * portal configuration straight into the table and checks its presentation text and that the
 * access counter rises by one on each read.
 */
package br.com.ralronex.tributos.atendimento;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 58 (app do cidadão): a citizen finds by CPF the registers with open debts, their kinds, the debts falling due
 * in a number of days and the search of their registers; the portal's presentation text and the count of accesses.
 */
class MobileTest extends DebitosTest {

    private static final String CPF = "90010020049";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void citizenFindsTheRegistersWithOpenDebtsByCpf() throws Exception {
        long cadastro = avulso("Vera Cidada Alves", CPF);
        long divida = novaDivida("TXMOB", "Taxa de coleta");
        // A single parcel of 45, enough to make this register hold an open debt.
        debitoManual(cadastro, divida, "TXMOB", 45);
        // A second person with a register but no debt, used to show that only registers with open
        // debts are listed.
        cadastroAvulso("Otto Sem Debitos", "90010020120");

        JsonNode comDebito = api.get("/api/mobile/propriedades/debito-emaberto?cpf-cnpj=" + CPF).ok();
        assertThat(values(comDebito, "cadastroGeral")).containsExactly(String.valueOf(cadastro));
        assertThat(comDebito.get(0).path("nome").asText()).isEqualTo("Vera Cidada Alves");
        assertThat(api.get("/api/mobile/propriedades/debito-emaberto?cpf-cnpj=90010020120").ok()).isEmpty();
        // The only register kind this CPF has is the avulso one, described as "Avulso".
        assertThat(values(api.get("/api/mobile/propriedades/tipos?cpf-cnpj=" + CPF).ok(), "descricao"))
                .containsExactly("Avulso");

        // the first parcel is due on the 10th of next month (DebitosTest)
        LocalDate vencimento = LocalDate.now().plusMonths(1).withDayOfMonth(10);
        // The window is the number of days from today to the first due date, e.g. 15 March to 10
        // April is 26 days, so the parcel falls just inside it.
        JsonNode aVencer = api.post("/api/mobile/propriedades/debitos-por-periodo", Map.of("inscricoes", List.of(CPF),
                "diasAVencer", ChronoUnit.DAYS.between(LocalDate.now(), vencimento))).ok();
        assertThat(values(aVencer, "cadastroGeral")).containsExactly(String.valueOf(cadastro));
        assertThat(aVencer.get(0).path("debitos")).isNotEmpty();
        // The first due date is at least 10 days away (31 January to 10 February), so a one-day
        // window finds nothing.
        assertThat(api.post("/api/mobile/propriedades/debitos-por-periodo", Map.of("inscricoes", List.of(CPF),
                "diasAVencer", 1)).ok()).isEmpty();

        // Searched by CPF, the register comes back flagged as having a debt.
        JsonNode cadastros = api.post("/api/mobile/cadastros/search", Map.of("cpfCnpj", CPF)).ok().path("content");
        assertThat(values(cadastros, "cadastroGeral")).containsExactly(String.valueOf(cadastro));
        assertThat(cadastros.get(0).path("existeDebito").asBoolean()).isTrue();
        // A body without cpfCnpj is refused with 400 and the message below.
        Api.Response semCpf = api.post("/api/mobile/cadastros/search", Map.of());
        assertThat(semCpf.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semCpf.body()).contains("CPF/CNPJ é obrigatório para a consulta.");
    }

    @Test
    void portalShowsItsTextAndCountsTheAccesses() {
        // Inserts the portal row only when the table is empty, with the exercise bound as the
        // parameter; an existing row is left as it is.
        jdbc.update("insert into appwebconf (id, exercicio, textoapresentacao) select 1, ?, 'Bem-vindo ao portal do "
                + "contribuinte' where not exists (select 1 from appwebconf)", EXERCICIO);
        // Read as a raw response, since only the status and the text in the body are checked.
        Api.Response texto = api.get("/api/appwebconf/texto-apresentacao");
        assertThat(texto.status()).isEqualTo(HttpStatus.OK);
        assertThat(texto.body()).contains("Bem-vindo ao portal do contribuinte");

        // Each read of the counter also counts as an access, so the second read returns the first
        // value plus one, e.g. 41 then 42.
        long antes = api.get("/api/totalacesso").ok().path("totalAcessos").asLong();
        assertThat(api.get("/api/totalacesso").ok().path("totalAcessos").asLong()).isEqualTo(antes + 1);
    }
}
