package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Routines IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS and IMPORTACAO_DEBITOS_WEBISS (group 73, rotinas agendadas): the
 * scheduler's call-back downloads the WebISS file (stand-in) of the debts blocked two days before, or of the payments
 * credited the day before, as an asynchronous task, which ends with the file kept; called again, the blocked debts'
 * task ends in error since that day's file is already imported; such a task has no retry.
 */
class RotinasWebIssTest extends IntegrationTest {

    private static final String TIPO = "IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void paymentsFileOfYesterdayIsImported() throws Exception {
        parametroWebIss();
        LocalDate ontem = LocalDate.now().minusDays(1);
        rotina(992113, "IMPORTACAO_DEBITOS_WEBISS");
        api.put("/api/agendamento-rotina/992113/executar", null).ok();
        assertThat(tarefa("IMPORTACAO_DEBITOS_WEBISS", 1).path("situacao").asText()).isEqualTo("FINALIZADO");
        assertThat(jdbc.queryForObject("select count(*) from tribwebissarquivo where datainicioconsulta = ? and "
                + "datafinalconsulta = ? and tiporegistro = '338'", Long.class, ontem, ontem)).isEqualTo(1);
    }

    @Test
    void blockedDebtsFileOfTwoDaysAgoIsImportedOnce() throws Exception {
        parametroWebIss();
        LocalDate dia = LocalDate.now().minusDays(2);
        Path pasta = Path.of(STUBS.get("webiss.stand-in.dir"), "312");
        Files.createDirectories(pasta);
        Files.write(pasta.resolve(dia + ".txt"), List.of("0|000|" + dia.format(DateTimeFormatter.BASIC_ISO_DATE)));
        rotina(992111, TIPO);

        api.put("/api/agendamento-rotina/992111/executar", null).ok();
        JsonNode importada = tarefa(TIPO, 1);
        assertThat(importada.path("situacao").asText()).isEqualTo("FINALIZADO");
        assertThat(jdbc.queryForObject("select count(*) from tribwebissarquivo where datainicioconsulta = ? and "
                + "datafinalconsulta = ?", Long.class, dia, dia)).isEqualTo(1);

        api.put("/api/agendamento-rotina/992111/executar", null).ok();
        JsonNode repetida = tarefa(TIPO, 2);
        assertThat(repetida.path("situacao").asText()).isEqualTo("ERRO");
        JsonNode historico = api.get("/api/tarefa-assincrona/" + repetida.path("id").asLong() + "/historico").ok();
        assertThat(historico.get(historico.size() - 1).path("mensagemErro").asText()).contains("Arquivo já importado");

        Api.Response retomada = api.post("/api/tarefa-assincrona/" + repetida.path("id").asLong() + "/retry", null);
        assertThat(retomada.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(retomada.body()).contains("Não foi implementada a retomada");
    }

    /** The WebISS parameter (address and token of the stand-in), unless another test wrote it. */
    private void parametroWebIss() {
        entidadePrincipal();
        if (jdbc.queryForObject("select count(*) from tribwebissparametro", Long.class) == 0) {
            jdbc.update("insert into tribwebissparametro (id, urlacesso, token) values (1, ?, ?)",
                    STUBS.get("webiss.stand-in.url"), STUBS.get("webiss.stand-in.token"));
        }
    }

    /** An active routine of this kind, as the save route leaves it. */
    private void rotina(long id, String tipo) {
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario, "
                + "datacriacao) values (?, 'Importação do WebISS', ?, '0 0 4 * * ?', true, false, 'TESTE', current_date)",
                id, tipo);
    }

    /** The n-th task of this kind (by id), once it has ended. */
    private JsonNode tarefa(String tipo, int n) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            List<JsonNode> tarefas = new ArrayList<>();
            api.get("/api/tarefa-assincrona?size=1000&search=tipo==" + tipo).ok().path("content").forEach(tarefas::add);
            tarefas.sort(Comparator.comparingLong(t -> t.path("id").asLong()));
            if (tarefas.size() >= n && !tarefas.get(n - 1).path("dataFim").isNull()) {
                return tarefas.get(n - 1);
            }
            Thread.sleep(250);
        }
        throw new AssertionError("task " + n + " of " + tipo + " did not end");
    }
}
