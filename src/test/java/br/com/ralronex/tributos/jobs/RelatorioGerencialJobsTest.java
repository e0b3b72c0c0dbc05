/*
 * Each test makes sure the principal entity exists, starts one job of group 20 by POSTing to its
 * route with the year (and a month for two of them), waits through completed(...) for that job
 * type to end COMPLETED, then reads the matching summary route. Only the yearly test checks what
 * the summary holds; the other two just require the summary route to answer successfully once the
 * job has ended.
 */
package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.time.Year;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * Group 20 (relatório gerencial de arrecadação): the three jobs started from their routes end COMPLETED and leave
 * their yearly/monthly rows stamped with the execution, which the summary routes then read.
 */
class RelatorioGerencialJobsTest extends JobTest {

    /**
     * Read from the clock when the class loads, so the year in every route follows the date the
     * suite runs on.
     */
    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void lancamentoArrecadacaoStampsTheYearWithItsExecution() {
        entidadePrincipal();
        api.post("/api/relatoriogerencial/lancamento-arrecadacao/" + EXERCICIO, null).ok();
        JobExecution execution = completed(JobType.LANCAMENTO_ARRECADACAO);
        // The summary's idJob is the stamp the job leaves on the year's rows; matching it to this
        // execution's id ties those rows to this run and not to any other execution.
        assertThat(api.get("/api/relatoriogerencial/lancamento-arrecadacao/resumo/" + EXERCICIO).ok()
                .path("idJob").asLong()).isEqualTo(execution.getId());
    }

    @Test
    void lancamentoArrecadacaoIssEndsCompleted() {
        entidadePrincipal();
        api.post("/api/relatoriogerencial/lancamento-arrecadacao-iss/" + EXERCICIO + "/3", null).ok();
        completed(JobType.LANCAMENTO_ARRECADACAO_ISS);
        api.get("/api/relatoriogerencial/lancamento-arrecadacao-iss/resumo/" + EXERCICIO + "/3").ok();
    }

    @Test
    void acompanhamentoPeriodoEndsCompleted() {
        entidadePrincipal();
        api.post("/api/relatoriogerencial/acompanhamento-periodo/" + EXERCICIO + "/2", null).ok();
        completed(JobType.ACOMPANHAMENTO_PERIODO_ARRECADACAO);
        api.get("/api/relatoriogerencial/acompanhamento-periodo/resumo/" + EXERCICIO + "/2").ok();
    }
}
