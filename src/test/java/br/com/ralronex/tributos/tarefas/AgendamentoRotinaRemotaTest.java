package br.com.ralronex.tributos.tarefas;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.jobs.JobTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Group 73 (rotinas agendadas): saving an active routine registers its cron at the scheduler service (its stand-in),
 * which calls the routine back when it is due (PUT /api/agendamento-rotina/{id}/executar, signed in with the client's
 * own token) and so starts the routine's job (here EXCLUSAO_REGISTRO_NEGATIVACOES); saving it inactive removes it
 * from the scheduler. A cron the scheduler cannot read is refused and the routine is not kept.
 */
class AgendamentoRotinaRemotaTest extends JobTest {

    @LocalServerPort
    private int port;

    @Test
    void savedRoutineIsCalledBackByTheSchedulerUntilItIsDeactivated() throws InterruptedException {
        entidadePrincipal();
        // where the scheduler's stand-in finds the program and the identity server of this test
        System.setProperty("agendamento.program-url", "http://localhost:" + port);
        System.setProperty("agendamento.identity-url", KEYCLOAK.getUrl());
        System.setProperty("agendamento.client-secret", CLIENT_SECRET);

        int rotinas = api.get("/api/agendamento-rotina?size=1").ok().path("totalElements").asInt();
        assertThat(api.post("/api/agendamento-rotina", rotina("todo dia às duas", true)).status().is2xxSuccessful())
                .isFalse();
        assertThat(api.get("/api/agendamento-rotina?size=1").ok().path("totalElements").asInt()).isEqualTo(rotinas);

        String job = JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO.getTipo();
        int antes = jobExplorer.getJobInstances(job, 0, 1000).size();
        Map<String, Object> rotina = rotina("* * * * * ?", true);
        long id = api.post("/api/agendamento-rotina", rotina).ok().path("id").asLong();
        try {
            for (int i = 0; i < 50 && jobExplorer.getJobInstances(job, 0, 1000).size() == antes; i++) {
                Thread.sleep(200);
            }
        } finally {
            rotina.put("id", id);
            rotina.put("ativo", false);
            api.put("/api/agendamento-rotina/" + id, rotina).ok();
        }
        Thread.sleep(1500);
        assertThat(jobExplorer.getJobInstances(job, 0, 1000)).as("job started by the scheduler").hasSizeGreaterThan(antes);
        completed(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO);
        int depois = jobExplorer.getJobInstances(job, 0, 1000).size();
        Thread.sleep(2000);
        assertThat(jobExplorer.getJobInstances(job, 0, 1000)).as("no call after the deactivation").hasSize(depois);
    }

    private static Map<String, Object> rotina(String cron, boolean ativo) {
        Map<String, Object> rotina = new HashMap<>();
        rotina.put("descricao", "Exclusão agendada de negativações");
        rotina.put("rotina", "EXCLUSAO_REGISTRO_NEGATIVACOES");
        rotina.put("cron", cron);
        rotina.put("ativo", ativo);
        rotina.put("enviaEmail", false);
        rotina.put("parametros", Map.of());
        return rotina;
    }
}
