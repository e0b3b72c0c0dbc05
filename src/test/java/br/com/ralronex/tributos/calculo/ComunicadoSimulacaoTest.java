package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Batch group 15 (COMUNICADO_SIMULACAO_CALCULO): the registers of a simulated calculation (a taxa de alvará of two
 * empresas) get each its notice, through POST /api/comunicado-debitos.
 */
class ComunicadoSimulacaoTest extends CalculoTest {

    @Test
    void cadaEmpresaDaSimulacaoRecebeSeuComunicado() {
        long entidade = entidadePrincipal();
        tabela(entidade, "taxa_comunicado_m2", "microempresa", "STRING", Map.of("S", "3", "N", "6"));
        long taxa = tributo(entidade, "TXCOM", "Taxa de alvará comunicada");
        long divida = divida(entidade, 1581, "A", taxa);
        script(entidade, divida, taxa, "taxa", null, null,
                "valorm2", "tabelavalores(\"taxa_comunicado_m2\", cadastro.microempresa)",
                "taxa", "cadastro.areautilizada * #valorm2");
        empresa(918101, 50, "N");
        empresa(918102, 20, "S");
        long calculo = simular("A", "918101-918102", divida);
        completed(JobType.SIMULACAO_CALCULO);
        parametro("VALIDACOMUNICADOVALIDADE", "N");
        long tipo = api.post("/api/tipo-notificacao-comunicado", Map.of("descricao", "Notificação de lançamento",
                "tipoFiltro", "N")).ok().path("id").asLong();

        api.post("/api/comunicado-debitos", Map.of("jobType", "COMUNICADO_SIMULACAO_CALCULO", "identificador",
                Map.of("idCalculo", String.valueOf(calculo)), "usuario", "TESTE",
                "dataValidade", LocalDate.now().plusMonths(1).toString(), "tipoNotificacao", Map.of("id", tipo),
                "descricao", "Lançamento simulado " + calculo)).ok();

        completed(JobType.COMUNICADO_SIMULACAO_CALCULO);
        long comunicado = jdbc.queryForObject("select idcomunicado from tribcomunicado where descricao = ?", Long.class,
                "Lançamento simulado " + calculo);
        assertThat(jdbc.queryForList("select cadastrogeral from tribcomunicadocadastro where idcomunicado = ? "
                + "order by cadastrogeral", Long.class, comunicado)).containsExactly(918101L, 918102L);
    }
}
