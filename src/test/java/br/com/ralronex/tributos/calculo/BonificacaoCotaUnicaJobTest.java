/*
 * Drives the cota única bonus through its REST routes, seeding registers with the inherited imovel
 * helper and changing their owners directly through jdbc. divida creates the dívida with the bonus
 * flag on or off. calculo builds the calculation request for registers 915201 to 915202 of
 * register type 1. Each calculation runs as a BONIFICACAO_COTA_UNICA job: completed(...) yields
 * the finished execution, and its calculoId parameter is the key to the calculation rows read by
 * SQL. Each test uses its own dívida numbers (951 to 953) and register codes.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 7 (bonificação de cota única) and group 20: for a dívida with the bonus enabled and configured, the route
 * records a calculation and runs BONIFICACAO_COTA_UNICA over the registers of its filter; the job ends COMPLETED and
 * leaves the calculation CALCULADO, a register of an owner without cota única payments with no bonus, and a register
 * without owner in error. A dívida without the bonus enabled is refused before any job starts. A register in error
 * is recalculated once it has an owner, and its consecutive years are then set by hand, with an audit entry.
 */
class BonificacaoCotaUnicaJobTest extends CalculoTest {

    @Test
    void calculationOfAConfiguredDividaEndsCalculated() {
        long entidade = entidadePrincipal();
        // Dívida 951 has the flag off, so the calculation route answers 400.
        divida(entidade, 951, false);
        assertThat(api.post("/api/bonificacoes-cota-unica/calculo/calcular-cadastros", calculo(entidade, 951)).status())
                .isEqualTo(HttpStatus.BAD_REQUEST);

        divida(entidade, 952, true);
        // The bonus configuration ties dívida 952, given as guiaRecolhimento, to 3 consecutive
        // years and a 10 percent discount.
        api.post("/api/bonificacoes-cota-unica", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "guiaRecolhimento", 952, "anosConsecutivos", 3, "percentualDesconto", 10)).ok();
        imovel(915201, 200, 0, "A");
        imovel(915202, 200, 0, "A");
        // Clearing the owner of 915202 is what puts that register in error.
        jdbc.update("update tribcadastrogeral set pessoa = null where tipocadastro = 1 and cadastrogeral = 915202");
        long execucao = api.post("/api/bonificacoes-cota-unica/calculo/calcular-cadastros", calculo(entidade, 952)).ok()
                .path("jobExecutionId").asLong();

        // The calculation id is taken from the job's parameters, since the route returns only the
        // execution id.
        long calculo = completed(JobType.BONIFICACAO_COTA_UNICA).getJobParameters().getLong("calculoId");
        // The execution the route returned is the latest one of this job type.
        assertThat(lastExecution(JobType.BONIFICACAO_COTA_UNICA).getId()).isEqualTo(execucao);
        assertThat(jdbc.queryForObject("select status from tribcalcbonifcotaunica where idkey = ?", String.class,
                calculo)).isEqualTo("CALCULADO");
        // coalesce turns a missing anosconsecutivos into -1, so '915202 ERRO -1' means no years
        // were computed, while 915201 is CALCULADO with 0 years.
        assertThat(jdbc.queryForList("select cadastrogeral || ' ' || status || ' ' || coalesce(anosconsecutivos, -1)"
                + " from tribcalcbonifcadastro where calculoid = ? order by cadastrogeral", String.class, calculo))
                .containsExactly("915201 CALCULADO 0", "915202 ERRO -1");
    }

    @Test
    void registerInErrorIsRecalculatedAndItsYearsSetByHand() throws Exception {
        long entidade = entidadePrincipal();
        divida(entidade, 953, true);
        api.post("/api/bonificacoes-cota-unica", Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "guiaRecolhimento", 953, "anosConsecutivos", 2, "percentualDesconto", 5)).ok();
        imovel(915211, 100, 0, "A");
        // The owner is saved before it is cleared, so it can be put back for the recalculation.
        long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 1"
                + " and cadastrogeral = 915211", Long.class);
        jdbc.update("update tribcadastrogeral set pessoa = null where tipocadastro = 1 and cadastrogeral = 915211");
        // cadastros holds a single code here, whereas calculo sends the range '915201-915202'.
        api.post("/api/bonificacoes-cota-unica/calculo/calcular-cadastros", Map.of("entidade", entidade, "exercicio",
                EXERCICIO, "guiasRecolhimento", List.of(953), "tipoCadastro", 1, "cadastros", "915211")).ok();
        long calculo = completed(JobType.BONIFICACAO_COTA_UNICA).getJobParameters().getLong("calculoId");
        JsonNode emErro = api.get("/api/calculo-bonificacao-cota-unica/" + calculo + "/cadastros?somenteErros=true").ok()
                .path("content");
        // Only the register with no owner is listed among the errors.
        assertThat(values(emErro, "cadastroGeral")).containsExactly("915211");

        // Restoring the owner is what lets the recalculation clear the error.
        jdbc.update("update tribcadastrogeral set pessoa = ? where tipocadastro = 1 and cadastrogeral = 915211", pessoa);
        api.post("/api/calculo-bonificacao-cota-unica/" + calculo + "/recalcular-erros", null).ok();
        assertThat(api.get("/api/calculo-bonificacao-cota-unica/" + calculo + "/cadastros?somenteErros=true").ok()
                .path("content")).isEmpty();

        // Uses the register row id read while it was in error; the same id is used by the update
        // and the audit routes below.
        long cadastro = emErro.path(0).path("id").asLong();
        // Sent with the FISCAL role. Two years matches the configured anosConsecutivos of 2, and
        // the returned bonus equals the configured 5 percent.
        JsonNode alterado = apiAs("FISCAL").put("/api/calculo-bonificacao-cota-unica/" + calculo + "/atualizar-cadastro/" + cadastro,
                Map.of("anosConsecutivos", 2, "motivo", "Pagamentos de anos anteriores comprovados")).ok();
        assertThat(alterado.path("percentualBonificacao").asDouble()).isEqualTo(5.0);
        // The manual change leaves exactly one audit entry for the register.
        assertThat(api.get("/api/calculo-bonificacao-cota-unica/" + calculo + "/cadastros/" + cadastro + "/auditorias")
                .ok()).hasSize(1);
    }

    /**
     * Creates an IPTU dívida (type I) with no tributos. bonificacao sets bonificacaoCotaUnica, the
     * flag that decides whether the calculation route accepts the dívida.
     */
    private void divida(long entidade, long numero, boolean bonificacao) {
        Map<String, Object> divida = new HashMap<>();
        divida.put("entidade", entidade);
        divida.put("exercicio", EXERCICIO);
        divida.put("divida", numero);
        divida.put("descricao", "IPTU com bonificação " + numero);
        divida.put("apelido", "IPTU");
        divida.put("tipoDivida", "I");
        divida.put("bonificacaoCotaUnica", bonificacao);
        divida.put("tributos", List.of());
        api.post("/api/divida", divida).ok();
    }

    /**
     * Always asks for register type 1 and codes 915201 to 915202, with the given dívida as the
     * only guia.
     */
    private static Map<String, Object> calculo(long entidade, long divida) {
        return Map.of("entidade", entidade, "exercicio", EXERCICIO, "guiasRecolhimento", List.of(divida),
                "tipoCadastro", 1, "cadastros", "915201-915202");
    }
}
