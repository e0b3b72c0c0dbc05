package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * SIM-AM (groups 21 and 22): the monthly movement files and the validation of the month's files, started from
 * /api/simam-geracao-dados/gerar for an open month, end COMPLETED; the monthly load is listed among the entity's
 * SIM-AM generations and is its last finished load.
 */
class SimAmJobsTest extends JobTest {

    private static final long EXERCICIO = 2037;

    @Test
    void movimentacaoMensalAndItsValidationRunForAnOpenMonth() {
        long entidade = entidadePrincipal();
        api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO, "mes", 1),
                "situacao", "A")).ok();
        // the E-Sfinge auxiliary tables (TCE-SC) are not filled for a SIM-AM (TCE-PR) entity
        Parametros.gerais(api, "LEIATORETENCAOLANCCRED", "1", "SFINGEHABILITATABELASAUX", "N");

        api.post("/api/simam-geracao-dados/gerar", Map.of("tipoArquivo", "ARQUIVOS_DE_MOVIMENTACAO_MENSAL",
                "entidade", entidade, "exercicio", EXERCICIO, "competencia", 1)).ok();
        JobExecution mensal = completed(JobType.SIMAM_MOVIMENTACAO_MENSAL);
        JsonNode geracoes = api.get("/api/batch/simam/geracoes?entidade=" + entidade).ok();
        assertThat(values(geracoes.path("content"), "executionId")).contains(String.valueOf(mensal.getId()));
        assertThat(api.get("/api/batch/simam/ultima-carga?entidade=" + entidade).ok().path("executionId").asLong())
                .isEqualTo(mensal.getId());

        api.post("/api/simam-geracao-dados/gerar", Map.of("tipoArquivo", "VALIDACAO_ARQUIVOS_MENSAIS",
                "entidade", entidade, "exercicio", EXERCICIO, "competencia", 1)).ok();
        completed(JobType.VALIDA_REGRAS_IMPORTACAO_SIMAM);
    }
}
