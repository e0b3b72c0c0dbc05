/*
 * Builds a value table, a tributo, a dívida and its script, creates registers, runs
 * SIMULACAO_CALCULO over a cadastro range and reads each register's value through valores. The
 * script's steps name earlier results with #, and tabelavalores looks a register field up in the
 * named table. The second test changes a register and simulates again to show that the values are
 * replaced, not added.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 1 (SIMULACAO_CALCULO) and group 17: an IPTU of two imóveis and a taxa de alvará of two empresas are
 * assessed from a value table and a script; an imóvel whose block face the table lacks gets an inconsistency; the
 * simulation of the empresas is made again after a register changed.
 */
class SimulacaoCalculoTest extends CalculoTest {

    @Test
    void imoveisAreAssessedFromTheValueTableAndTheScript() {
        long entidade = entidadePrincipal();
        // Only faces A and B have a price per m2, so face Z given to 915003 below has no entry.
        tabela(entidade, "valor_m2_face", "face", "STRING", Map.of("A", "100", "B", "50"));
        long iptu = tributo(entidade, "IPTUS", "IPTU simulado");
        long divida = divida(entidade, 1501, "I", iptu);
        script(entidade, divida, iptu, "iptu", "vv", "aliquota",
                "vvt", "cadastro.arealote * tabelavalores(\"valor_m2_face\", cadastro.facequadra)",
                "vvp", "cadastro.areatotalconstruida * 800",
                "vv", "#vvt + #vvp",
                "aliquota", "0.01",
                "iptu", "arredonda(#vv * #aliquota)");
        // Taking imovel's numbers as lot area, built area and face: 915001 gives 300*100 + 100*800
        // = 110000, times 0.01 = 1100, and 915002 gives 200*50 = 10000, so 100.
        imovel(915001, 300, 100, "A");
        imovel(915002, 200, 0, "B");
        // Face Z is missing from the table, so this register gets value 0 and is listed as
        // inconsistent.
        imovel(915003, 150, 0, "Z");

        // The range 915001-915003 puts all three imóveis in one calculation.
        long calculo = simular("I", "915001-915003", divida);

        completed(JobType.SIMULACAO_CALCULO);
        assertThat(valores(calculo)).containsEntry(915001L, 1100.0).containsEntry(915002L, 100.0)
                .containsEntry(915003L, 0.0);
        assertThat(api.get("/api/calculo/" + calculo + "/cadastros?inconsistentes=true").ok().path("content")
                .path(0).path("inconsistencias").path(0).path("descricao").asText())
                .contains("Resultado não encontrado na tabela de valor \"valor_m2_face\"");
    }

    @Test
    void empresasAreAssessedFromTheValueTableAndTheScript() {
        long entidade = entidadePrincipal();
        // Microempresa S pays 2 per m2 and N pays 5.
        tabela(entidade, "taxa_alvara_m2", "microempresa", "STRING", Map.of("S", "2", "N", "5"));
        long taxa = tributo(entidade, "TXALV", "Taxa de alvará simulada");
        long divida = divida(entidade, 1502, "A", taxa);
        script(entidade, divida, taxa, "taxa", null, null,
                "valorm2", "tabelavalores(\"taxa_alvara_m2\", cadastro.microempresa)",
                "taxa", "cadastro.areautilizada * #valorm2");
        // 925001 with 100 m2, not micro, gives 100*5 = 500; 925002 with 40 m2, micro, gives 40*2 =
        // 80.
        empresa(925001, 100, "N");
        empresa(925002, 40, "S");

        long calculo = simular("A", "925001-925002", divida);

        completed(JobType.SIMULACAO_CALCULO);
        assertThat(valores(calculo)).containsEntry(925001L, 500.0).containsEntry(925002L, 80.0);
        assertThat(api.get("/api/calculo/" + calculo + "/resumo").ok().path("situacao").asText())
                .isEqualTo("SIMULACAO_GERADA");

        // After areautilizada becomes 120, simulating again gives 120*5 = 600 for 925001 and keeps
        // 80 for 925002, still with two entries.
        jdbc.update("update tribcadastromobiliario set areautilizada = 120 where cadastrogeral = 925001");
        api.put("/api/calculo/" + calculo + "/simular-novamente", null).ok();
        completed(JobType.SIMULACAO_CALCULO);
        assertThat(valores(calculo)).containsEntry(925001L, 600.0).containsEntry(925002L, 80.0).hasSize(2);
    }
}
