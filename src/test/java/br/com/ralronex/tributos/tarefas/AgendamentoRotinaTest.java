package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 73 (rotinas agendadas e tarefas assíncronas): the scheduler's call-back runs an active routine, which
 * records an asynchronous task with its execution history (here the expired-alvará update, which ends in error
 * without the status it must set; with it, active businesses whose alvará expired move to that status); an inactive
 * routine is skipped and an unknown one answers 204. Saving a routine
 * registers it at the remote scheduler (an outside server), so the routines are put in the table directly.
 */
class AgendamentoRotinaTest extends IntegrationTest {

    private static final String TIPO = "ATUALIZACAO_MOBILIARIO_ALVARA_VENCIDO";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void activeRoutineRunsIntoAnAsynchronousTaskWithItsHistory() throws InterruptedException {
        long ativa = agendamento(true, null);
        long inativa = agendamento(false, null);
        int antes = tarefas().size();

        api.put("/api/agendamento-rotina/" + inativa + "/executar", null).ok();
        JsonNode tarefa = executada(ativa);
        assertThat(tarefas()).hasSize(antes + 1);
        JsonNode historico = api.get("/api/tarefa-assincrona/" + tarefa.path("id").asLong() + "/historico").ok();
        assertThat(historico).hasSize(1);
        assertThat(historico.get(0).path("mensagemErro").asText())
                .contains("não foi encontrado o status do alvará vencido no Filtro");

        assertThat(api.put("/api/agendamento-rotina/987654/executar", null).status()).isEqualTo(HttpStatus.NO_CONTENT);
    }

    @Test
    void activeBusinessesWhoseAlvaraExpiredMoveToTheRoutinesStatus() throws InterruptedException {
        jdbc.update("insert into tribtiposituacaomobiliario (tiposituacaomobiliario, descricao) values (0, 'Ativa')"
                + " on conflict do nothing");
        long ativa = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa (rotina 993101)",
                "tipoSituacaoMobiliario", Map.of("id", 0))).ok().path("id").asLong();
        long vencido = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Alvará vencido (rotina 993101)"))
                .ok().path("id").asLong();
        LocalDate ontem = LocalDate.now().minusDays(1);
        long[] empresas = {empresa(993101, ativa, ontem), empresa(993102, ativa, ontem),
                empresa(993103, ativa, ontem.plusDays(2))};

        JsonNode tarefa = executada(agendamento(true, vencido));

        assertThat(tarefa.path("situacao").asText()).isEqualTo("FINALIZADO");
        assertThat(situacaoAtual(empresas[0])).isEqualTo(vencido);
        assertThat(situacaoAtual(empresas[1])).isEqualTo(vencido);
        assertThat(situacaoAtual(empresas[2])).isEqualTo(ativa);
    }

    /** A business register (tipo de cadastro 2) in this current situation, whose alvará is valid until then. */
    private long empresa(long id, long situacao, LocalDate validadeAlvara) {
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, exclusaologica, datainclusao)"
                + " values (?, 2, ?, 'N', current_date)", id, id);
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                + " datavalidadealvara) values (?, 2, ?, ?)", id, id, validadeAlvara);
        jdbc.update("insert into tribmobiliariosituacao (idkey, sequencia, tribcadastrogeral_idkey, atual,"
                + " situacaomobiliario, datainclusao) values (?, 1, ?, 'S', ?, current_date)", id, id, situacao);
        return id;
    }

    private long situacaoAtual(long empresa) {
        return jdbc.queryForObject("select situacaomobiliario from tribmobiliariosituacao"
                + " where tribcadastrogeral_idkey = ? and atual = 'S'", Long.class, empresa);
    }

    /** Calls the routine back as the scheduler does and waits for its task to end. */
    private JsonNode executada(long agendamento) throws InterruptedException {
        api.put("/api/agendamento-rotina/" + agendamento + "/executar", null).ok();
        for (int i = 0; i < 100; i++) {
            for (JsonNode t : tarefas()) {
                if (t.path("parametros").asText().equals(String.valueOf(agendamento)) && !t.path("dataFim").isNull()) {
                    return t;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the task of routine " + agendamento + " did not end");
    }

    private long agendamento(boolean ativo, Long statusMobiliario) {
        long id = jdbc.queryForObject("select coalesce(max(idagendamento), 0) + 1 from agendamentorotina", Long.class);
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail)"
                + " values (?, 'Atualiza alvarás vencidos', 'ATUALIZA_ALVARA_VENCIDO_MOBILIARIO', '0 0 2 * * ?', ?, false)",
                id, ativo);
        // the program's numbering of routines (made on its first save) goes on after this one
        jdbc.queryForList("select setval(oid, ?) from pg_class where relname = 's05_agendamentorotina_id'", id);
        jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor) values (?, 'usuario', 'TESTE')", id);
        if (statusMobiliario != null) {
            jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor)"
                    + " values (?, 'statusMobiliario', ?)", id, statusMobiliario.toString());
        }
        return id;
    }

    private JsonNode tarefas() {
        return api.get("/api/tarefa-assincrona?size=1000&search=tipo==" + TIPO).ok().path("content");
    }
}
