package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 73 (rotinas agendadas e tarefas assíncronas): the scheduler's call-back runs an active routine, which
 * records an asynchronous task with its execution history (here the expired-alvará update, which ends in error
 * without the status it must set); an inactive routine is skipped and an unknown one answers 204. Saving a routine
 * registers it at the remote scheduler (an outside server), so the routines are put in the table directly.
 */
class AgendamentoRotinaTest extends IntegrationTest {

    private static final String TIPO = "ATUALIZACAO_MOBILIARIO_ALVARA_VENCIDO";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void activeRoutineRunsIntoAnAsynchronousTaskWithItsHistory() throws InterruptedException {
        long ativa = agendamento(true);
        long inativa = agendamento(false);
        int antes = tarefas().size();

        api.put("/api/agendamento-rotina/" + inativa + "/executar", null).ok();
        api.put("/api/agendamento-rotina/" + ativa + "/executar", null).ok();

        JsonNode tarefa = null;
        for (int i = 0; i < 50 && tarefa == null; i++) {
            for (JsonNode t : tarefas()) {
                if (t.path("parametros").asText().equals(String.valueOf(ativa)) && !t.path("dataFim").isNull()) {
                    tarefa = t;
                }
            }
            if (tarefa == null) {
                Thread.sleep(200);
            }
        }
        assertThat(tarefa).as("task of the routine").isNotNull();
        assertThat(tarefas()).hasSize(antes + 1);
        JsonNode historico = api.get("/api/tarefa-assincrona/" + tarefa.path("id").asLong() + "/historico").ok();
        assertThat(historico).hasSize(1);
        assertThat(historico.get(0).path("mensagemErro").asText())
                .contains("não foi encontrado o status do alvará vencido no Filtro");

        assertThat(api.put("/api/agendamento-rotina/987654/executar", null).status()).isEqualTo(HttpStatus.NO_CONTENT);
    }

    private long agendamento(boolean ativo) {
        long id = jdbc.queryForObject("select coalesce(max(idagendamento), 0) + 1 from agendamentorotina", Long.class);
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail)"
                + " values (?, 'Atualiza alvarás vencidos', 'ATUALIZA_ALVARA_VENCIDO_MOBILIARIO', '0 0 2 * * ?', ?, false)",
                id, ativo);
        jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor) values (?, 'usuario', 'TESTE')", id);
        return id;
    }

    private JsonNode tarefas() {
        return api.get("/api/tarefa-assincrona?size=1000&search=tipo==" + TIPO).ok().path("content");
    }
}
