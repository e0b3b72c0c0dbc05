/*
 * Checks how a debt's data is read back once it has been launched. Each test makes its own avulso
 * register and dívida, then launches a debt by hand through debitoManual. The only other setup is
 * one general parameter, which is written only if it is absent. The first test reads the parcels
 * and tributos from the debt's own routes. The second reads the open debts, their totals, the
 * statement and the debts by CPF. The third fetches the PDFs of the register situation and of the
 * debt statement, both before and after one parcel's due date is moved into the past.
 */
package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 21 (consulta de débitos): a debt's parcels and their detail from the program's tables, and the open debts,
 * statement and debts by CPF of a register, which the program asks the AISE service for; the statement and register
 * situation that the ws/Imprime* routes hand out as the AISE service's PDFs.
 */
class ConsultaDebitosTest extends DebitosTest {

    @Test
    void debtLaunchedByHandIsReadWithItsParcels() throws Exception {
        // The value returned is the register number, not its id, and it is the value that
        // debitoManual and the routes below take as cadastroGeral.
        long cadastro = avulso("Elisa Devedora", "66778899042");
        long divida = novaDivida("TXEXP", "Taxa de expediente");
        // Two parcels (60.00 and 40.00) are due on the 10th of next month and of the month after,
        // so the single tributo carries their sum, 100.00.
        long id = debitoManual(cadastro, divida, "TXEXP", 60.00, 40.00).path("idDebito").asLong();

        JsonNode consulta = api.get("/api/debitos/" + id + "/consulta").ok();
        assertThat(values(consulta.path("debitoConsultaParcela"), "parcela")).containsExactly("1", "2");
        // The tributo's value is the sum debitoManual sent as valorTributo: 60.00 + 40.00 =
        // 100.00.
        assertThat(consulta.path("debitoConsultaTributo").path(0).path("valorTributo").asDouble()).isEqualTo(100.00);
        JsonNode parcela = api.get("/api/debitos/" + id + "/parcelas/2").ok();
        // The parcel has no payment and its due date is in the future, so it reads as open.
        assertThat(parcela.path("situacaoDebitoDescricao").asText()).isEqualTo("Aberto/Devedor");
        assertThat(parcela.path("valorParcela").asDouble()).isEqualTo(50.00);
        // The debt has only one tributo, so parcel 2 lists exactly that code.
        assertThat(api.get("/api/debitos/" + id + "/tributos/2").ok().path(0).path("tributo").asText()).isEqualTo("TXEXP");
    }

    @Test
    void openDebtsStatementAndDebtsByCpfComeFromTheAiseService() throws Exception {
        String cpf = "44332211049";
        long cadastro = avulso("Joana Aberta", cpf);
        long divida = novaDivida("TXABE", "Taxa de abertura");
        long id = debitoManual(cadastro, divida, "TXABE", 80.00, 80.00).path("idDebito").asLong();
        // The parameter is written only when no row for it exists yet, so a value set by an
        // earlier test stays in force.
        parametro("UTILIZAAPROVACAOPROCESSO", "N");
        // Kind 9 is the register kind that debitoManual launches under, so this filter reaches the
        // new debt.
        String doCadastro = "tipoCadastro=9&cadastroGeral=" + cadastro;

        // The result has one row per parcel, so the two parcels of 80.00 give two rows, both of
        // the same idDebito.
        JsonNode abertos = api.get("/api/debitos/agrupados?" + doCadastro).ok();
        assertThat(values(abertos, "parcela")).containsExactly("1", "2");
        assertThat(values(abertos, "valor")).containsExactly("80.0", "80.0");
        assertThat(values(abertos, "idDebito")).containsOnly(String.valueOf(id));
        // The result has one entry per debt, and its principal is the sum of the parcels: 80.00 +
        // 80.00 = 160.00.
        JsonNode totalizados = api.get("/api/debitos/abertos/9/" + cadastro).ok();
        assertThat(totalizados.path("debitos")).hasSize(1);
        assertThat(totalizados.path("debitos").path(0).path("valorPrincipal").asDouble()).isEqualTo(160.00);
        assertThat(values(api.get("/api/debitos/" + id + "/parcelas").ok(), "parcela")).containsExactly("1", "2");

        // This route returns a page, so the rows are read from its content.
        JsonNode extrato = api.get("/api/debitos/extrato?" + doCadastro).ok().path("content");
        assertThat(values(extrato, "valor")).containsExactly("80.0", "80.0");
        assertThat(extrato.path(0).path("nome").asText()).isEqualTo("Joana Aberta");

        // The CPF leads back to the one register made above, so every row names that register.
        assertThat(values(api.get("/api/debitos-cpf?cpf=" + cpf).ok(), "cadastroGeral")).containsOnly(String.valueOf(cadastro));
        // No register with this number was made here, so the route answers with an error status
        // rather than an empty list.
        assertThat(api.get("/api/debitos/agrupados?tipoCadastro=9&cadastroGeral=987654").status().isError())
                .as("register that does not exist").isTrue();
    }

    @Test
    void statementAndRegisterSituationArePrintedByAise() throws Exception {
        String cpf = "57721566401";
        long cadastro = avulso("Tânia Impressa", cpf);
        // Both parcels are due in the coming months, so nothing is overdue when the situation is
        // first printed.
        debitoManual(cadastro, novaDivida("TXIMP", "Taxa impressa"), "TXIMP", 20.00, 20.00);
        String situacao = "/api/imprimir-situacaocadastral/cadastro?tipoCadastro=9&cadastroGeral=" + cadastro;
        assertThat(BoletosTest.pdf(api.get(situacao).ok().path("url").asText())).contains("Situação: regular");

        // Moving parcel 1 to five days ago makes it the only overdue parcel, which turns the
        // situation to irregular with a count of 1.
        api.put("/api/alteracao-vencimentos", Map.of("tipoCadastro", "9", "cadastroGeral", String.valueOf(cadastro),
                "parcela", "1", "dataVencimento", LocalDate.now().minusDays(5).toString())).ok();
        assertThat(BoletosTest.pdf(api.get(situacao).ok().path("url").asText()))
                .contains("Situação: irregular, 1 parcela(s) vencida(s)");
        // Looking the register up by the person's CPF (tipoPessoa F) gives the same irregular
        // situation.
        assertThat(BoletosTest.pdf(api.get("/api/imprimir-situacaocadastral/cnpjcpf?tipoPessoa=F&cnpjCpf=" + cpf).ok()
                .path("url").asText())).contains("Situação: irregular");
        // The statement names the dívida's description with the exercise, lists both parcels and
        // totals them: 20.00 + 20.00 = 40.00.
        assertThat(BoletosTest.pdf(api.get("/api/imprimirdebitos?tipoCadastro=9&cadastroGeral=" + cadastro).ok()
                .path("url").asText())).contains("Taxa impressa " + EXERCICIO, "parcela 1", "parcela 2", "Total 40.00");
    }
}
