package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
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

    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobExplorer jobExplorer;

    @Test
    void monthlyMovementWritesTheMonthsCreditsAndWithholdings() throws Exception {
        long entidade = entidadePrincipal();
        LocalDate hoje = LocalDate.now();
        long mes = hoje.getMonthValue();
        Parametros.gerais(api, "LEIATORETENCAOLANCCRED", "1", "SFINGEHABILITATABELASAUX", "N");
        long cadastro = cadastroAvulso("Ivo Simam Rocha", "80090010045");
        long divida = novaDivida("TXSIM", "Taxa de vigilância");
        long tipoReceita = jdbc.queryForObject("select tiporeceita from tribreceita where receita = 'TXSIM' and "
                + "exercicio = ?", Long.class, EXERCICIO);
        jdbc.update("insert into tribclassificacaoreceitatipo (classificacaoreceitatipo, descricao, tributavel) select "
                + "5, 'Taxas', 'S' where not exists (select 1 from tribclassificacaoreceitatipo where classificacaoreceitatipo = 5)");
        jdbc.update("insert into tribreceitatipo (tiporeceita, classificacaoreceitatipo) values (?, 5)", tipoReceita);
        long idDebito = debitoManual(cadastro, divida, "TXSIM", 120, 120).path("idDebito").asLong();
        realizacao(entidade, mes, "100.00", false);
        realizacao(entidade, mes, "30.00", true);

        api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO, "mes", mes),
                "situacao", "A")).ok();
        Map<String, Object> gerar = Map.of("tipoArquivo", "ARQUIVOS_DE_MOVIMENTACAO_MENSAL", "entidade", entidade,
                "exercicio", EXERCICIO, "competencia", mes, "substituirCargaExistente", true);
        if (mes > 1) {
            api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                    "mes", mes - 1), "situacao", "A")).ok();
            Api.Response antesDoAnterior = api.post("/api/simam-geracao-dados/gerar", gerar);
            assertThat(antesDoAnterior.status()).isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(antesDoAnterior.body()).contains("A carga do mês " + mes + "/" + EXERCICIO + " não pode ser gerada");
            api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                    "mes", mes - 1), "situacao", "F")).ok();
        }

        api.post("/api/simam-geracao-dados/gerar", gerar).ok();
        assertThat(ultima(JobType.SIMAM_MOVIMENTACAO_MENSAL).getStatus()).isEqualTo(BatchStatus.COMPLETED);

        // each parcel revenue of the debt is tied to the month's credit entry of its type, which sums them
        List<Map<String, Object>> creditos = jdbc.queryForList("select dl.valor, l.vllancamento, l.idtipocredito, "
                + "l.idtipooperacaocredito from tcedebitolanccredito dl join tcelanccredito l on l.idtcelanccredito = "
                + "dl.idtcelanccredito join tribdebitoparcelareceita r on r.iddebitoparcelareceita = dl.iddebitoparcelareceita "
                + "join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio and d.tipocadastro = "
                + "r.tipocadastro and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = r.guiarecolhimento "
                + "and d.subdivida = r.subdivida where d.iddebito = ?", idDebito);
        assertThat(creditos).hasSize(2).allSatisfy(credito -> {
            assertThat((BigDecimal) credito.get("valor")).isEqualByComparingTo("120");
            assertThat((BigDecimal) credito.get("vllancamento")).isEqualByComparingTo("240");
            assertThat(((Number) credito.get("idtipocredito")).longValue()).isEqualTo(5);
            assertThat(((Number) credito.get("idtipooperacaocredito")).longValue()).isEqualTo(1);
        });
        Map<String, Object> retencao = jdbc.queryForMap("select valor, valororiginal, valortotalestorno from "
                + "tceretencaocontabil where idtipocredito = 5 and dtlancamento = ?",
                hoje.withDayOfMonth(hoje.lengthOfMonth()));
        assertThat((BigDecimal) retencao.get("valor")).isEqualByComparingTo("70");
        assertThat((BigDecimal) retencao.get("valororiginal")).isEqualByComparingTo("100");
        assertThat((BigDecimal) retencao.get("valortotalestorno")).isEqualByComparingTo("30");
    }

    @Test
    void changedTributoDescriptionIsSentToTheAccountingServer() throws Exception {
        novaDivida("TXCTB", "Taxa de publicidade");
        JsonNode tributo = api.get("/api/tributos/search?search=tributo==TXCTB").ok().path("content").get(0);
        Map<String, Object> alterado = JSON.convertValue(tributo, new TypeReference<Map<String, Object>>() { });
        alterado.put("descricao", "Taxa de publicidade e propaganda");

        api.put("/api/tributos", alterado).ok();
        HttpResponse<String> descricao = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(STUBS.get("contabilidade-api-url") + "/api/tipos-tributo/TXCTB")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(descricao.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(descricao.body()).path("descricao").asText()).isEqualTo("Taxa de publicidade e propaganda");
        assertThat(api.get("/api/tributos/" + tributo.path("id").asLong()).ok().path("descricao").asText())
                .isEqualTo("Taxa de publicidade e propaganda");
    }

    /** Books in the accounting server's stand-in a withholding (or its return) of credit type 5 in the month. */
    private static void realizacao(long entidade, long mes, String valor, boolean devolucao) throws Exception {
        String body = JSON.writeValueAsString(Map.of("entidade", entidade, "exercicio", EXERCICIO, "codigoTributo", 5,
                "competencia", mes, "valor", new BigDecimal(valor), "devolucao", devolucao));
        HttpResponse<String> resposta = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(STUBS.get("contabilidade-api-url") + "/api/realizacao-receita-tributos"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(resposta.statusCode()).isEqualTo(201);
    }

    private JobExecution ultima(JobType job) {
        JobInstance instance = jobExplorer.getJobInstances(job.getTipo(), 0, 1).get(0);
        return jobExplorer.getJobExecutions(instance).stream().max((a, b) -> Long.compare(a.getId(), b.getId()))
                .orElseThrow();
    }
}
