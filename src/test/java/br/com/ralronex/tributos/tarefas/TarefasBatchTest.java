package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.integracoes.ImoveisCib;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 73 (/api/batch): a job started from its route (the CIB lot simulation) is listed among the tasks with its
 * status, its instance is found from the execution and its history holds that execution; an unknown or finished
 * execution cannot be invalidated, one left running by a stop of the program is invalidated and then retried.
 */
class TarefasBatchTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void startedJobIsListedWithItsHistory() throws IOException {
        entidadePrincipal();
        long numero = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, numero, 80030000L);
        apiAs("CADASTRO").post("/api/lotes-cib/gerar-simulacao", Map.of("filtro", "cadastroGeral==" + numero))
                .expect(HttpStatus.CREATED);
        completed(JobType.SIMULACAO_LOTE_CIB);

        JsonNode tarefa = null;
        for (JsonNode t : api.get("/api/batch/tarefas?size=100").ok().path("content")) {
            if (tarefa == null && t.path("nomeJob").asText().toLowerCase().contains("cib")) {
                tarefa = t;
            }
        }
        assertThat(tarefa).as("task of the CIB simulation").isNotNull();
        assertThat(tarefa.path("status").asText()).isEqualTo("COMPLETED");
        long execucao = tarefa.path("executionId").asLong();
        long instancia = tarefa.path("instanceId").asLong();

        assertThat(api.get("/api/batch/instance/" + execucao).ok().asLong()).isEqualTo(instancia);
        JsonNode historico = api.get("/api/batch/historico/" + instancia).ok();
        assertThat(values(historico, "executionId")).contains(String.valueOf(execucao));
        assertThat(values(historico, "nomeJob")).containsOnly(tarefa.path("nomeJob").asText());

        api.get("/api/hibernate-search/execucoes").ok();
        HttpStatus invalida = api.post("/api/batch/invalidate/987654321", null).status();
        assertThat(invalida).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(api.post("/api/batch/invalidate/" + execucao, null).status()).isEqualTo(HttpStatus.BAD_REQUEST);

        // an execution that a stop of the program left running is invalidated (FAILED), then run again
        jdbc.update("update trib_job_execution set status = 'STARTED', exit_code = 'UNKNOWN', end_time = null"
                + " where job_execution_id = ?", execucao);
        api.post("/api/batch/invalidate/" + execucao, null).expect(HttpStatus.NO_CONTENT);
        api.post("/api/batch/retry/" + execucao, null).expect(HttpStatus.NO_CONTENT);
        completed(JobType.SIMULACAO_LOTE_CIB);
        JsonNode execucoes = api.get("/api/batch/historico/" + instancia).ok();
        assertThat(execucoes).hasSize(historico.size() + 1);
        assertThat(values(execucoes, "status")).contains("FAILED", "COMPLETED");
    }
}
