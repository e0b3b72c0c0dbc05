package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.integracoes.ImoveisCib;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 73 (/api/batch): a job started from its route (the CIB lot simulation) is listed among the tasks with its
 * status, its instance is found from the execution and its history holds that execution; an unknown or finished
 * execution cannot be invalidated, one left running by a stop of the program is invalidated and then retried.
 * Re-indexing (/api/hibernate-search) of the imóveis, empresas and rural properties, each kind from its route, single-tenant.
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

    @Test
    void registersOfAKindAreReindexedWithoutATenant() throws InterruptedException {
        entidadePrincipal();
        ImoveisCib.imovel(api, jdbc, ImoveisCib.livre(jdbc), 80030000L);
        List<String> tabelas = List.of("tribcadastroimobiliario", "tribcadastromobiliario", "tribcadastrorural");
        // an empresa and a rural property as the register area leaves them
        for (int tipo = 2; tipo <= 3; tipo++) {
            long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
            jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, exclusaologica, datainclusao)"
                    + " values (?, ?, ?, 'N', current_date)", id, tipo, ImoveisCib.livre(jdbc));
            jdbc.update("insert into " + tabelas.get(tipo - 1) + " (tribcadastrogeral_idkey) values (?)", id);
        }

        for (int tipo = 1; tipo <= 3; tipo++) {
            api.withHeader("tipoCadastro", String.valueOf(tipo)).get("/api/cadastro-geral/populate-index-by-tipo-cadastro");
            JsonNode execucao = api.get("/api/hibernate-search/execucoes?size=1").ok().path("content").path(0);
            for (int espera = 0; execucao.path("status").asText().equals("EXECUTANDO") && espera < 100; espera++) {
                Thread.sleep(200);
                execucao = api.get("/api/hibernate-search/execucoes?size=1").ok().path("content").path(0);
            }
            assertThat(execucao.path("status").asText()).as(execucao.toString()).isEqualTo("SUCESSO");
            assertThat(execucao.path("totalProcessados").asLong()).isPositive()
                    .isEqualTo(jdbc.queryForObject("select count(*) from " + tabelas.get(tipo - 1), Long.class));
        }
    }
}
