/*
 * Integration tests that start SIM-AM batch jobs through the HTTP API and then check, with
 * JdbcTemplate, the rows those jobs write. The monthly test builds a debt and two realizations in
 * the current month. It expects generation to be refused while the previous month is open, closes
 * that month, and then runs the monthly movement, validation, file upkeep and number assignment
 * jobs in that order. The opening balance test implants the next exercise's balance, prints it,
 * and checks that January's movement books it. Both helpers prepare data that the jobs read:
 * classification rows in the database and realizations on the accounting server's endpoint.
 */
package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 21 and 61 (SIM-AM): the monthly movement of the current month, started from /api/simam-geracao-dados/gerar,
 * writes the credit entries of the debts launched in the month (tcelanccredito, by the SIM-AM classification of
 * their revenue) and the withholdings that the accounting server (its stand-in) realized in the month, net of their
 * returns (tceretencaocontabil); the months must be generated in order. A tributo whose description changes has it
 * sent to the accounting server.
 */
class SimAmMovimentacaoTest extends DebitosTest {

    /**
     * Turns JSON nodes into mutable maps, so a record can be edited and sent back whole, and
     * serializes the bodies posted with the raw HttpClient.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Writes configuration rows that no route covers and reads the tables the jobs fill.
     */
    @Autowired
    private JdbcTemplate jdbc;


    @Test
    void monthlyMovementWritesTheMonthsCreditsAndWithholdings() throws Exception {
        long entidade = entidadePrincipal();
        LocalDate hoje = LocalDate.now();
        // Everything is dated in the current month, so the withholding lookup below uses that
        // month's last day (for example, 30 April for an April run).
        long mes = hoje.getMonthValue();
        Parametros.gerais(api, "LEIATORETENCAOLANCCRED", "1", "SFINGEHABILITATABELASAUX", "N");
        long cadastro = avulso("Ivo Simam Rocha", "80090010045");
        long divida = novaDivida("TXSIM", "Taxa de vigilância");
        classificarComoTaxa("TXSIM");
        // Two parcels of 120 each. The credit rows checked later must therefore be two, each of
        // 120.
        long idDebito = debitoManual(cadastro, divida, "TXSIM", 120, 120).path("idDebito").asLong();
        // A withholding of 100 and a return of 30 in the same month. The withholding row must show
        // 70 net, with 100 original and 30 returned.
        realizacao(entidade, mes, "100.00", false);
        realizacao(entidade, mes, "30.00", true);

        // The current month must be open (situação A) before it can be generated.
        api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO, "mes", mes),
                "situacao", "A")).ok();
        Map<String, Object> gerar = Map.of("tipoArquivo", "ARQUIVOS_DE_MOVIMENTACAO_MENSAL", "entidade", entidade,
                "exercicio", EXERCICIO, "competencia", mes, "substituirCargaExistente", true);
        // In January there is no earlier month of this exercise, so the order check is skipped.
        if (mes > 1) {
            api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                    "mes", mes - 1), "situacao", "A")).ok();
            // While the previous month is open, generating the current one is refused. The
            // previous month is then closed (F), so the generation below is accepted.
            Api.Response antesDoAnterior = api.post("/api/simam-geracao-dados/gerar", gerar);
            assertThat(antesDoAnterior.status()).isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(antesDoAnterior.body()).contains("A carga do mês " + mes + "/" + EXERCICIO + " não pode ser gerada");
            api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                    "mes", mes - 1), "situacao", "F")).ok();
        }

        // substituirCargaExistente is true, so this load replaces any earlier load of the same
        // month.
        api.post("/api/simam-geracao-dados/gerar", gerar).ok();
        assertThat(ended(JobType.SIMAM_MOVIMENTACAO_MENSAL).getStatus()).isEqualTo(BatchStatus.COMPLETED);

        // each parcel revenue of the debt is tied to the month's credit entry of its type, which sums them
        List<Map<String, Object>> creditos = jdbc.queryForList("select dl.valor, l.idtcelanccredito, l.vllancamento, "
                + "l.idtipocredito, l.idtipooperacaocredito from tcedebitolanccredito dl join tcelanccredito l on "
                + "l.idtcelanccredito = dl.idtcelanccredito join tribdebitoparcelareceita r on r.iddebitoparcelareceita = "
                + "dl.iddebitoparcelareceita join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio and "
                + "d.tipocadastro = r.tipocadastro and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = "
                + "r.guiarecolhimento and d.subdivida = r.subdivida where d.iddebito = ?", idDebito);
        // Each parcel revenue has a link row of 120. Its entry carries credit type 5, the
        // classification given by classificarComoTaxa, and operation 1.
        assertThat(creditos).hasSize(2).allSatisfy(credito -> {
            assertThat((BigDecimal) credito.get("valor")).isEqualByComparingTo("120");
            assertThat(((Number) credito.get("idtipocredito")).longValue()).isEqualTo(5);
            assertThat(((Number) credito.get("idtipooperacaocredito")).longValue()).isEqualTo(1);
        });
        // The entry's vllancamento is compared with the sum of every link row pointing to it,
        // which can include other debts of the month.
        long credito = ((Number) creditos.get(0).get("idtcelanccredito")).longValue();
        assertThat((BigDecimal) creditos.get(0).get("vllancamento")).isEqualByComparingTo(jdbc.queryForObject(
                "select sum(valor) from tcedebitolanccredito where idtcelanccredito = ?", BigDecimal.class, credito));
        // The net withholding is looked up by credit type 5 and the month's last day. With the
        // realizations above it is 100 − 30 = 70.
        Map<String, Object> retencao = jdbc.queryForMap("select valor, valororiginal, valortotalestorno from "
                + "tceretencaocontabil where idtipocredito = 5 and dtlancamento = ?",
                hoje.withDayOfMonth(hoje.lengthOfMonth()));
        assertThat((BigDecimal) retencao.get("valor")).isEqualByComparingTo("70");
        assertThat((BigDecimal) retencao.get("valororiginal")).isEqualByComparingTo("100");
        assertThat((BigDecimal) retencao.get("valortotalestorno")).isEqualByComparingTo("30");

        // the credit entry's detail lists the parcels it came from
        List<String> parcelas = new java.util.ArrayList<>();
        // A page size of 1000 keeps every origin on one page. Only this debt's origins are kept,
        // because the same entry may sum other debts too.
        api.get("/api/detalhe-registro-sim-am?idRegistro=" + credito + "&tipoRegistroSimAm=1&size=1000").ok().path("content")
                .forEach(origem -> {
                    if (origem.path("idDebito").asLong() == idDebito) {
                        // Each origin becomes "parcela=valor", so the two parcels read as "1=120"
                        // and "2=120".
                        parcelas.add(origem.path("parcela").asText() + "=" + origem.path("valor").decimalValue().intValue());
                    }
                });
        assertThat(parcelas).containsExactlyInAnyOrder("1=120", "2=120");

        // the check of the month shows the credit file with its value against the integrated one
        JsonNode conferencia = api.get("/api/conferencia-sim-am?dataInicial=" + hoje.withDayOfMonth(1) + "&dataFinal="
                + hoje.withDayOfMonth(hoje.lengthOfMonth())).ok().path("dadosArquivos").get(0);
        assertThat(conferencia.path("nome").asText()).isEqualTo("Lançamento de Crédito");
        // The check is a floor, not an exact value, since other entries of the same month can add
        // to the file's value.
        assertThat(conferencia.path("valorArquivo").decimalValue()).isGreaterThanOrEqualTo(new BigDecimal("310"));

        // the validation of the month's files flags the credit, whose law/act is not one of municipal taxes
        api.post("/api/simam-geracao-dados/gerar", Map.of("tipoArquivo", "VALIDACAO_ARQUIVOS_MENSAIS",
                "entidade", entidade, "exercicio", EXERCICIO, "competencia", mes)).ok();
        // The validation job must end COMPLETED before its errors are read for this credit record
        // of file 1.
        assertThat(ended(JobType.VALIDA_REGRAS_IMPORTACAO_SIMAM).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(values(api.get("/api/erros-importacao-simam?idRegistro=" + credito + "&identificadorArquivo=1").ok(),
                "mensagemErro")).anySatisfy(erro -> assertThat(erro).contains("(cdControleLeiAto)"));

        // the file upkeep lists the credit and refuses a law/act that does not exist
        ObjectNode arquivo = null;
        // Finds this test's credit among the month's type 1 records. It is kept as an ObjectNode
        // so a field can be changed and the record sent back.
        for (JsonNode registro : api.get("/api/manutencao-arquivo-sim-am?exercicio=" + EXERCICIO + "&competencia=" + mes
                + "&tipo-registro=1&size=1000").ok().path("content")) {
            if (registro.path("idTceLancCredito").asLong() == credito) {
                arquivo = (ObjectNode) registro;
            }
        }
        assertThat(arquivo).isNotNull();
        // No law or act with this code is created here, so the update is refused and the body
        // names rule 1784.
        arquivo.put("cdControleLeiAto", 987654);
        Api.Response semAto = api.put("/api/manutencao-arquivo-sim-am", List.of(arquivo));
        assertThat(semAto.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semAto.body()).contains("Regra 1784");

        // credit entries give the numbers of credit; the job assigns them to the other files of the month
        String atribuir = "/api/manutencao-arquivo-sim-am/job/atribuir-nrcredito-nrdivida/start?exercicio=" + EXERCICIO
                + "&competencia=" + mes;
        // Starting the job for type 1 only is refused. Credit entries are the source of the
        // numbers, not a target.
        Api.Response lancamentos = api.put(atribuir + "&tipo-registro=1", null);
        assertThat(lancamentos.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(lancamentos.body()).contains("Tipo de arquivo não suportado para verificação inicial.");
        // Without a tipo-registro filter the job starts, and it must end COMPLETED.
        api.put(atribuir, null).ok();
        assertThat(ended(JobType.ATRIBUIR_NRCREDITO_NRDIVIDA_ARQUIVOS_SIMAM).getStatus()).isEqualTo(BatchStatus.COMPLETED);
    }

    @Test
    void openingBalanceTakesTheOpenDebtsOfTheYearsBefore() throws Exception {
        long entidade = entidadePrincipal();
        // The balance is implanted in the next exercise from the open debts up to 31 December of
        // EXERCICIO.
        long proximo = EXERCICIO + 1;
        // The parameter is set to N first so that the refusal branch below runs before it is
        // switched on.
        Parametros.gerais(api, "HABILITAIMPLANTACAOSALDO", "N");
        long cadastro = avulso("Edu Saldo Pires", "80090010126");
        long divida = novaDivida("TXSAL", "Taxa de alvará");
        long tipoReceita = classificarComoTaxa("TXSAL");
        // The tributo must also exist in the next exercise for its balance to be implanted there.
        api.post("/api/tributos", Map.of("entidade", entidade, "exercicio", proximo, "tributo", "TXSAL",
                "tipoTributo", Map.of("id", tipoReceita), "descricao", "Taxa de alvará", "ativa", true)).ok();
        // Two open parcels of 60 make the expected balance of 120.
        debitoManual(cadastro, divida, "TXSAL", 60, 60);
        // launched in June of the year before, so that its balance's credit entry falls in no month another test loads
        jdbc.update("update tribdebitoparcela set datalancamento = ? where tipocadastro = 9 and cadastrogeral = ?",
                LocalDate.of((int) EXERCICIO - 1, 6, 1), cadastro);
        // January of the next exercise has to be open to receive the balance and, later, its
        // movement.
        api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", proximo, "mes", 1),
                "situacao", "A")).ok();
        Map<String, Object> gerar = Map.of("tipoArquivo", "IMPLANTACAO_SALDO", "entidade", entidade,
                "exercicio", proximo, "dataFinal", LocalDate.of((int) EXERCICIO, 12, 31).toString());

        JsonNode habilita = api.get("/api/parametros-gerais?modulo=05&parametro=HABILITAIMPLANTACAOSALDO").ok();
        // The guard only sends the refusal request while the stored value is still N. It then PUTs
        // the same record back with valor S.
        if ("N".equals(habilita.path("valor").asText())) {
            Api.Response desabilitada = api.post("/api/simam-geracao-dados/gerar", gerar);
            assertThat(desabilitada.status()).isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(desabilitada.body()).contains("A Implantação de Saldo não está habilitada");
            Map<String, Object> ligado = JSON.convertValue(habilita, new TypeReference<Map<String, Object>>() { });
            ligado.put("valor", "S");
            api.put("/api/parametros-gerais/" + habilita.path("id").asLong(), ligado).ok();
        }

        api.post("/api/simam-geracao-dados/gerar", gerar).ok();
        assertThat(ended(JobType.SIMAM_IMPLANTACAO_SALDO).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // The grouped view holds exactly one group: credit type 5, legal situation 0, value 120
        // (60 + 60).
        JsonNode saldos = api.get("/api/simam-implantacao-saldo/grouped?entidade=" + entidade + "&exercicio=" + proximo).ok();
        assertThat(saldos).hasSize(1);
        assertThat(saldos.get(0).path("idTipoCredito").asLong()).isEqualTo(5);
        assertThat(saldos.get(0).path("situacaoLegal").asLong()).isZero();
        assertThat(saldos.get(0).path("valor").decimalValue()).isEqualByComparingTo("120");
        // The last generation's reference date is the dataFinal sent, written as ISO.
        assertThat(api.get("/api/simam-implantacao-saldo/ultima-geracao?entidade=" + entidade + "&exercicio=" + proximo)
                .ok().path("dataReferencia").asText()).isEqualTo(EXERCICIO + "-12-31");

        // The print route takes its dates as dd/MM/yyyy plus the grouped rows. The PDF text must
        // show the user, the reference date and 120,00 with a decimal comma.
        byte[] pdf = api.bytes(HttpMethod.POST, "/api/simam-implantacao-saldo/imprimir", Map.of("entidade", entidade,
                "exercicio", proximo, "usuarioGeracao", "Contadora Geral", "dataGeracao", "17/12/" + EXERCICIO,
                "dataReferencia", "31/12/" + EXERCICIO, "dados", saldos));
        try (PDDocument document = PDDocument.load(pdf)) {
            assertThat(new PDFTextStripper().getText(document)).contains("Contadora Geral", "31/12/" + EXERCICIO, "120,00");
        }

        // January's movement first books the implanted balance as credit entries of operation 2
        Parametros.gerais(api, "LEIATORETENCAOLANCCRED", "1", "SFINGEHABILITATABELASAUX", "N");
        api.post("/api/simam-geracao-dados/gerar", Map.of("tipoArquivo", "ARQUIVOS_DE_MOVIMENTACAO_MENSAL",
                "entidade", entidade, "exercicio", proximo, "competencia", 1, "substituirCargaExistente", true)).ok();
        JobExecution janeiro = ended(JobType.SIMAM_MOVIMENTACAO_MENSAL);
        assertThat(janeiro.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // At least one step, lancamentoCreditoImplantacaoSaldoStep, must have written items. That
        // is the step that books the balance.
        assertThat(janeiro.getStepExecutions()).anySatisfy(step -> {
            assertThat(step.getStepName()).isEqualTo("lancamentoCreditoImplantacaoSaldoStep");
            assertThat(step.getWriteCount()).isPositive();
        });
        // Operation 2 link rows of this cadastro must sum to the implanted 120.
        assertThat(jdbc.queryForObject("select sum(dl.valor) from tcedebitolanccredito dl join tcelanccredito l on "
                + "l.idtcelanccredito = dl.idtcelanccredito join tribdebitoparcelareceita r on r.iddebitoparcelareceita = "
                + "dl.iddebitoparcelareceita where l.idtipooperacaocredito = 2 and r.tipocadastro = 9 "
                + "and r.cadastrogeral = ?", BigDecimal.class, cadastro)).isEqualByComparingTo("120");
    }

    @Test
    void changedTributoDescriptionIsSentToTheAccountingServer() throws Exception {
        novaDivida("TXCTB", "Taxa de publicidade");
        // The first match of the search filter is taken. novaDivida just created TXCTB, so at
        // least one match exists.
        JsonNode tributo = api.get("/api/tributos/search?search=tributo==TXCTB").ok().path("content").get(0);
        Map<String, Object> alterado = JSON.convertValue(tributo, new TypeReference<Map<String, Object>>() { });
        alterado.put("descricao", "Taxa de publicidade e propaganda");

        api.put("/api/tributos", alterado).ok();
        // Reads the tributo kind back from the accounting server under the eureka-host setting to
        // prove the PUT forwarded the new description.
        HttpResponse<String> descricao = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(STUBS.get("eureka-host") + "/contabilidade-api/api/tipos-tributo/TXCTB")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(descricao.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(descricao.body()).path("descricao").asText()).isEqualTo("Taxa de publicidade e propaganda");
        assertThat(api.get("/api/tributos/" + tributo.path("id").asLong()).ok().path("descricao").asText())
                .isEqualTo("Taxa de publicidade e propaganda");
    }

    /**
     * Gives the kind of revenue of the tributo of this exercise the SIM-AM classification 5 (taxas): configuration
     * rows that the program only reads. Returns the kind of revenue.
     */
    private long classificarComoTaxa(String tributo) {
        // The revenue kind of the tributo in EXERCICIO. queryForObject throws if there is no row
        // or more than one.
        long tipoReceita = jdbc.queryForObject("select tiporeceita from tribreceita where receita = ? and exercicio = ?",
                Long.class, tributo, EXERCICIO);
        // Classification 5 is inserted only when absent, so calls from several tests do not
        // collide on it.
        jdbc.update("insert into tribclassificacaoreceitatipo (classificacaoreceitatipo, descricao, tributavel) select "
                + "5, 'Taxas', 'S' where not exists (select 1 from tribclassificacaoreceitatipo where classificacaoreceitatipo = 5)");
        // Links the revenue kind to classification 5, which the jobs report as credit type 5.
        jdbc.update("insert into tribreceitatipo (tiporeceita, classificacaoreceitatipo) values (?, 5)", tipoReceita);
        return tipoReceita;
    }

    /** Books in the accounting server's stand-in a withholding (or its return) of credit type 5 in the month. */
    private static void realizacao(long entidade, long mes, String valor, boolean devolucao) throws Exception {
        // codigoTributo 5 is the credit type that the withholding row is later looked up by. The
        // devolucao flag marks a return.
        String body = JSON.writeValueAsString(Map.of("entidade", entidade, "exercicio", EXERCICIO, "codigoTributo", 5,
                "competencia", mes, "valor", new BigDecimal(valor), "devolucao", devolucao));
        HttpResponse<String> resposta = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(STUBS.get("eureka-host") + "/contabilidade-api/api/realizacao-receita-tributos"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The endpoint must answer 201, or the realization was not booked and the later sums would
        // be wrong.
        assertThat(resposta.statusCode()).isEqualTo(201);
    }

}
