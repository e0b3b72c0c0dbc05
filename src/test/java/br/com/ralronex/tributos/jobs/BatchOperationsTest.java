package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * The batch operations API (/api/batch) over a finished job: its instance, history and steps are read back from
 * the TRIB_ tables, a completed execution cannot be retried, and stopping one that no longer runs is refused.
 */
class BatchOperationsTest extends JobTest {

    @Test
    void finishedExecutionIsReadBackAndCannotBeRetriedOrStopped() {
        entidadePrincipal();
        api.post("/api/relatoriogerencial/lancamento-arrecadacao/" + Year.now().getValue(), null).ok();
        JobExecution execution = completed(JobType.LANCAMENTO_ARRECADACAO);
        long id = execution.getId();

        long instancia = api.get("/api/batch/instance/" + id).ok().asLong();
        assertThat(instancia).isEqualTo(execution.getJobInstance().getInstanceId());
        JsonNode historico = api.get("/api/batch/historico/" + instancia).ok();
        assertThat(values(historico, "executionId")).containsExactly(String.valueOf(id));
        assertThat(values(historico, "status")).containsExactly("COMPLETED");
        JsonNode steps = api.get("/api/batch/steps/" + id).ok();
        assertThat(values(steps, "stepName")).containsExactlyInAnyOrderElementsOf(
                execution.getStepExecutions().stream().map(step -> step.getStepName()).toList());
        assertThat(values(steps, "status")).containsOnly("COMPLETED");

        assertThat(api.post("/api/batch/retry/" + id, null).status().is2xxSuccessful()).isFalse();
        assertThat(api.post("/api/batch/stop/" + id, null).status().is2xxSuccessful()).isFalse();
        assertThat(lastExecution(JobType.LANCAMENTO_ARRECADACAO).getId()).isEqualTo(id);
    }
}
