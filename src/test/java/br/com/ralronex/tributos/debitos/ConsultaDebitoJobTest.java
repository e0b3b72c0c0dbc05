package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Batch group 8: the consulta de débitos (CONSULTA_DEBITO), started from its route, gathers the open debts of the
 * filter by register; its rows, totals and CSV report are read back.
 */
class ConsultaDebitoJobTest extends DebitosTest {

    @Test
    void consultaGathersTheOpenDebtsOfTheRegister() throws Exception {
        long cadastro = avulso("Paula Consultada", "17320508052");
        debitoManual(cadastro, novaDivida("TXCON", "Taxa consultada"), "TXCON", 70.00, 30.00);
        acrescimos();
        Map<String, Object> filtro = Map.of("tiposCadastros", List.of(9), "cadastroGeral", String.valueOf(cadastro),
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString(), "tipoSituacaoParcela", List.of(1));

        fiscal().post("/api/consulta-debito", filtro).ok();
        long consulta = completed(JobType.CONSULTA_DEBITO).getJobParameters().getLong("idConsulta");
        JsonNode linhas = api.get("/api/consulta-debito/" + consulta + "?tipoAgrupamento=cadastro").ok().path("content");
        assertThat(linhas).hasSize(1);
        assertThat(linhas.path(0).path("nome").asText()).isEqualTo("Paula Consultada");
        assertThat(linhas.path(0).path("valor").asDouble()).isEqualTo(100.00);
        assertThat(api.get("/api/consulta-debito/" + consulta + "/resumo").ok().path("valor").asDouble()).isEqualTo(100.00);
        assertThat(api.get("/api/consulta-debito/" + consulta + "/report?tipoAgrupamento=cadastro&formatoRelatorio=CSV").body())
                .contains("AVULSO;" + cadastro + ";").contains("Paula Consultada").contains("100,00");

        assertThat(fiscal().post("/api/consulta-debito", Map.of("tiposCadastros", List.of(9), "cadastroGeral", "987654",
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString())).status().isError())
                .as("no constituted debt in the filter").isTrue();
    }
}
