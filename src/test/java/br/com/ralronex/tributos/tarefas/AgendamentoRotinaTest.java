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
 * without the status it must set; given it, the registers of active businesses whose alvará expired pass to that
 * status); an inactive routine is skipped and an unknown one answers 204. Saving a routine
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

    @Test
    void expiredAlvaraRoutineMovesTheRegistersToItsStatus() throws InterruptedException {
        entidadePrincipal();
        // kind 0 is the one of active businesses, whose registers the routine looks at
        jdbc.update("insert into tribtiposituacaomobiliario (tiposituacaomobiliario, descricao) values (0, 'Ativo')"
                + " on conflict do nothing");
        long ativa = situacao("Em atividade 992151");
        long vencido = situacao("Alvará vencido 992151");
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Comércio do Alvará", "cnpjCpf", "99215100000100")).ok()
                .path("id").asLong();
        jdbc.update("update pessoa set idunico = 992151 where pessoa = ?", pessoa);
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        jdbc.update("update cidade set idunico = 992151 where cidade = ?", cidade);
        long cadastro = api.post("/api/integracao/mobiliario", Map.of("cnpj", "99215100000100", "idPessoa", 992151,
                "situacaoCadastral", ativa, "endereco", Map.of("cep", "80020000", "numero", "7", "idCidade", 992151,
                        "idLogradouro", 992151, "idBairro", 992151))).ok().path("id").asLong();
        jdbc.update("update tribcadastromobiliario set datavalidadealvara = ? where tribcadastrogeral_idkey = ?",
                LocalDate.now().minusDays(1), cadastro);

        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail)"
                + " values (992152, 'Alvarás vencidos', 'ATUALIZA_ALVARA_VENCIDO_MOBILIARIO', '0 0 2 * * ?', true, false)");
        jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor) values (992152, 'usuario',"
                + " 'TESTE'), (992152, 'statusMobiliario', ?)", String.valueOf(vencido));
        api.put("/api/agendamento-rotina/992152/executar", null).ok();

        JsonNode tarefa = null;
        for (int i = 0; i < 50 && tarefa == null; i++) {
            for (JsonNode t : tarefas()) {
                if (t.path("parametros").asText().equals("992152") && !t.path("dataFim").isNull()) {
                    tarefa = t;
                }
            }
            Thread.sleep(200);
        }
        assertThat(tarefa).as("task of the routine").isNotNull();
        assertThat(tarefa.path("situacao").asText()).isEqualTo("FINALIZADO");
        assertThat(jdbc.queryForList("select situacaomobiliario from tribmobiliariosituacao where"
                + " tribcadastrogeral_idkey = ? and atual = 'S'", Long.class, cadastro)).containsExactly(vencido);
    }

    private long situacao(String descricao) {
        return api.post("/api/situacoes-mobiliario", Map.of("descricao", descricao, "tipoSituacaoMobiliario",
                Map.of("id", 0))).ok().path("id").asLong();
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
