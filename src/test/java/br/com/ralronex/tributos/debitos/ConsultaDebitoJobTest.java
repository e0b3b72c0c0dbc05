/*
 * Runs debt-related batch jobs end to end: each test triggers a job through the API, waits for it
 * with the inherited completed(JobType) helper, and checks the results over the API or storage.
 * The consulta test reads the job's idConsulta parameter to fetch rows, the summary and a CSV
 * report. The first-load test reads the analytical balance the job fills. The export test prepares
 * a database view plus a schedule row with its parameters by JDBC, forces a run, and finds the
 * written file in the S3 listing.
 */
package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Batch group 8: the consulta de débitos (CONSULTA_DEBITO), started from its route, gathers the open debts of the
 * filter by register; its rows, totals and CSV report are read back. Its first load of the saldo analítico de
 * contribuintes (group 59) carries a company's open debts to /api/saldo-analitico-contribuinte. The export routine
 * (EXPORTACAO_CONSULTA_CSV, built at run time, one step a view) writes the views of its parameters to the file storage.
 */
class ConsultaDebitoJobTest extends DebitosTest {

    @Test
    void consultaGathersTheOpenDebtsOfTheRegister() throws Exception {
        long cadastro = avulso("Paula Consultada", "17320508052");
        // Parcels of 70.00 and 30.00 sum to the 100.00 expected in the row, the summary and the
        // CSV, where the decimal comma gives "100,00".
        debitoManual(cadastro, novaDivida("TXCON", "Taxa consultada"), "TXCON", 70.00, 30.00);
        acrescimos();
        Map<String, Object> filtro = Map.of("tiposCadastros", List.of(9), "cadastroGeral", String.valueOf(cadastro),
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString(), "tipoSituacaoParcela", List.of(1));

        fiscal().post("/api/consulta-debito", filtro).ok();
        // The consulta id is not in the POST response; it is read from the parameters of the
        // finished CONSULTA_DEBITO job.
        long consulta = completed(JobType.CONSULTA_DEBITO).getJobParameters().getLong("idConsulta");
        JsonNode linhas = api.get("/api/consulta-debito/" + consulta + "?tipoAgrupamento=cadastro").ok().path("content");
        assertThat(linhas).hasSize(1);
        assertThat(linhas.path(0).path("nome").asText()).isEqualTo("Paula Consultada");
        assertThat(linhas.path(0).path("valor").asDouble()).isEqualTo(100.00);
        assertThat(api.get("/api/consulta-debito/" + consulta + "/resumo").ok().path("valor").asDouble()).isEqualTo(100.00);
        assertThat(api.get("/api/consulta-debito/" + consulta + "/report?tipoAgrupamento=cadastro&formatoRelatorio=CSV").body())
                .contains("AVULSO;" + cadastro + ";").contains("Paula Consultada").contains("100,00");

        // A register with no debts must make the request fail instead of starting an empty
        // consulta.
        assertThat(fiscal().post("/api/consulta-debito", Map.of("tiposCadastros", List.of(9), "cadastroGeral", "987654",
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString())).status().isError())
                .as("no constituted debt in the filter").isTrue();
    }

    @Test
    void firstLoadOfTheAnalyticalBalanceCarriesTheOpenDebtsOfACompany() throws Exception {
        String cnpj = cnpj();
        api.post("/api/pessoa", Map.of("nome", "Vidraçaria Saldo Ltda", "cnpjCpf", cnpj, "tipoPessoa", "J")).ok();
        // Link 1 is created only when missing, so repeated runs do not try to insert it twice.
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        // The register is created from the person's CNPJ, so the balance rows carry that CNPJ as
        // the document.
        long cadastro = numero(api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cnpj, null).ok().path("id").asLong());
        debitoManual(cadastro, novaDivida("TXSDA", "Taxa do saldo"), "TXSDA", 60.00, 60.00);
        acrescimos();

        // sent as the screen sends it, without the options the first load sets itself
        fiscal().post("/api/consulta-debito", Map.of("tiposCadastros", List.of(9), "cadastroGeral", String.valueOf(cadastro),
                "tipoAgrupamento", "saldoAnaliticoContribuintePrimeiraCarga", "dataReferencia", LocalDate.now().toString())).ok();
        // Only completion matters here; the balance is read through its own endpoint, not through
        // the consulta id.
        completed(JobType.CONSULTA_DEBITO);
        JsonNode saldo = api.get("/api/saldo-analitico-contribuinte?entidade=" + entidadePrincipal() + "&dataFinal="
                + LocalDate.now() + "&primeiraCarga=true").ok();
        // Two parcels give two rows, each with the company's CNPJ and the full 60.00 as its
        // balance.
        assertThat(values(saldo, "nrDocContribuinte")).containsExactly(cnpj, cnpj);
        saldo.forEach(parcela -> assertThat(parcela.path("vlSaldo").asDouble()).isEqualTo(60.00));
    }

    @Test
    void exportRoutineWritesEachViewAsACsvFileToTheStorage() throws Exception {
        long cadastro = avulso("Ulisses Exportado", "22360679767");
        debitoManual(cadastro, novaDivida("TXCSV", "Taxa exportada"), "TXCSV", 33.00);
        // a view of the municipality's, as the routine's parameters name it
        jdbc.execute("create or replace view vw_debitos_exportados as select d.cadastrogeral, p.parcela, p.datavencimento"
                + " from tribdebito d join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio"
                + " and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral"
                + " and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida where d.tipocadastro = 9");
        // The cron is not waited on; the executar call below starts the routine at once.
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                + " datacriacao) values (991611, 'Exportação de débitos', 'EXPORTACAO_SQL_CSV', '0 0 3 * * ?', true, false,"
                + " 'TESTE', current_date)");
        // The view1 parameter names the view to export, and the '|' delimiter is why the expected
        // header reads CADASTROGERAL|PARCELA|DATAVENCIMENTO.
        jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor) values (991611, 'view1',"
                + " 'vw_debitos_exportados'), (991611, 'delimitador', '|')");

        api.put("/api/agendamento-rotina/991611/executar", null).ok();
        completed(JobType.EXPORTACAO_CONSULTA_CSV);
        // Each run is recorded once in the export table for this schedule.
        assertThat(jdbc.queryForObject("select count(*) from agendamentorotinaexportacao where idagendamento = 991611",
                Long.class)).isEqualTo(1L);
        // list-type=2 asks for the S3 ListObjectsV2 XML, whose Key elements hold the object names.
        String listagem = new String(S3.get("oxy--s3?list-type=2").body(), java.nio.charset.StandardCharsets.UTF_8);
        // With (?s) the pattern spans lines, and the greedy prefix keeps the last Key under an
        // exportacao-consulta-csv folder.
        String chave = listagem.replaceAll("(?s).*<Key>([^<]*/exportacao-consulta-csv/[^<]*)</Key>.*", "$1");
        assertThat(new String(S3.get("oxy--s3/" + chave).body(), java.nio.charset.StandardCharsets.UTF_8))
                .contains("CADASTROGERAL|PARCELA|DATAVENCIMENTO").contains(cadastro + "|1|");
    }
}
