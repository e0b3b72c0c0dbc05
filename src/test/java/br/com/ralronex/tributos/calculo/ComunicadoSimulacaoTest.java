/*
 * Checks that debt notices are generated by background jobs, both for the registers of a simulated
 * calculation and for the imóveis a dynamic filter picks. Each test builds its data through the
 * CalculoTest helpers and starts a job through the API. It waits for that job with completed(),
 * then reads tribcomunicado and tribcomunicadocadastro directly, finding the notice by its
 * description. The register numbers used (9181xx, 9182xx, 9183xx–9188xx) differ between the tests,
 * so their notices do not overlap.
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Batch group 15: the registers of a simulated calculation (a taxa de alvará of two empresas) get each its notice,
 * through POST /api/comunicado-debitos (COMUNICADO_SIMULACAO_CALCULO); so do the imóveis a filter selects
 * (COMUNICADO_GERACAO_MANUAL).
 */
class ComunicadoSimulacaoTest extends CalculoTest {

    @Test
    void cadaEmpresaDaSimulacaoRecebeSeuComunicado() {
        long entidade = entidadePrincipal();
        // The table maps the micro-empresa flag to a value per m²: S → 3, N → 6. So 918101 (50 m²,
        // N) calculates 300 and 918102 (20 m², S) calculates 60.
        tabela(entidade, "taxa_comunicado_m2", "microempresa", "STRING", Map.of("S", "3", "N", "6"));
        long taxa = tributo(entidade, "TXCOM", "Taxa de alvará comunicada");
        long divida = divida(entidade, 1581, "A", taxa);
        // The script lines run in order: valorm2 must be computed first, because the second line
        // reads it as #valorm2.
        script(entidade, divida, taxa, "taxa", null, null,
                "valorm2", "tabelavalores(\"taxa_comunicado_m2\", cadastro.microempresa)",
                "taxa", "cadastro.areautilizada * #valorm2");
        empresa(918101, 50, "N");
        empresa(918102, 20, "S");
        // The register filter "918101-918102" is a range of register numbers, and it covers
        // exactly the two empresas above.
        long calculo = simular("A", "918101-918102", divida);
        completed(JobType.SIMULACAO_CALCULO);
        // parametro only inserts when the parameter is missing, so this leaves an existing value
        // untouched.
        parametro("VALIDACOMUNICADOVALIDADE", "N");
        long tipo = api.post("/api/tipo-notificacao-comunicado", Map.of("descricao", "Notificação de lançamento",
                "tipoFiltro", "N")).ok().path("id").asLong();

        api.post("/api/comunicado-debitos", Map.of("jobType", "COMUNICADO_SIMULACAO_CALCULO", "identificador",
                Map.of("idCalculo", String.valueOf(calculo)), "usuario", "TESTE",
                "dataValidade", LocalDate.now().plusMonths(1).toString(), "tipoNotificacao", Map.of("id", tipo),
                "descricao", "Lançamento simulado " + calculo)).ok();

        completed(JobType.COMUNICADO_SIMULACAO_CALCULO);
        // The description carries the calculation id, so the lookup finds this run's notice even
        // if earlier runs left others.
        long comunicado = jdbc.queryForObject("select idcomunicado from tribcomunicado where descricao = ?", Long.class,
                "Lançamento simulado " + calculo);
        assertThat(jdbc.queryForList("select cadastrogeral from tribcomunicadocadastro where idcomunicado = ? "
                + "order by cadastrogeral", Long.class, comunicado)).containsExactly(918101L, 918102L);
    }

    /**
     * With the notices' validity checked (VALIDACOMUNICADOVALIDADE), a simulation of more registers than a chunk (500)
     * still gives each its notice: the registers this notice takes stay in the pages still to be read.
     */
    @Test
    void comunicadoValidadoAlcancaTodasAsEmpresasDaSimulacao() {
        long entidade = entidadePrincipal();
        long taxa = tributo(entidade, "TXCVL", "Taxa de alvará validada");
        long divida = divida(entidade, 1582, "A", taxa);
        script(entidade, divida, taxa, "taxa", null, null, "taxa", "cadastro.areautilizada * 2");
        // One person owns every empresa, so only one pessoa is posted instead of 501.
        long pessoa = pessoa(918301);
        // The range 918301..918801 inclusive gives 501 empresas, one more than a chunk of 500, so
        // a second page must be read.
        for (long cadastro = 918301; cadastro <= 918801; cadastro++) {
            empresa(cadastro, 10, "N", pessoa);
        }
        long calculo = simular("A", "918301-918801", divida);
        completed(JobType.SIMULACAO_CALCULO);
        long tipo = api.post("/api/tipo-notificacao-comunicado", Map.of("descricao", "Notificação validada",
                "tipoFiltro", "N")).ok().path("id").asLong();
        // Unlike parametro, parametroAlterado overwrites an existing value. The finally block puts
        // N back even if the job fails, so the other tests, which only call parametro, still find
        // N.
        parametroAlterado("VALIDACOMUNICADOVALIDADE", "S");
        try {
            api.post("/api/comunicado-debitos", Map.of("jobType", "COMUNICADO_SIMULACAO_CALCULO", "identificador",
                    Map.of("idCalculo", String.valueOf(calculo)), "usuario", "TESTE",
                    "dataValidade", LocalDate.now().plusMonths(1).toString(), "tipoNotificacao", Map.of("id", tipo),
                    "descricao", "Lançamento validado " + calculo)).ok();
            completed(JobType.COMUNICADO_SIMULACAO_CALCULO);
        } finally {
            parametroAlterado("VALIDACOMUNICADOVALIDADE", "N");
        }
        // The expected 501 is the number of empresas created, so none was lost across the chunk
        // boundary.
        assertThat(jdbc.queryForObject("select count(*) from tribcomunicadocadastro c join tribcomunicado t on"
                + " t.idcomunicado = c.idcomunicado where t.descricao = ?", Long.class, "Lançamento validado " + calculo))
                .isEqualTo(501);
    }

    /**
     * COMUNICADO_GERACAO_MANUAL (POST /api/comunicados/gerar): the imóveis a filter of the registers selects get each
     * its notice; a filter that selects none is refused.
     */
    @Test
    void comunicadoManualDosImoveisDoFiltro() {
        entidadePrincipal();
        imovel(918201, 300, 0, "A");
        imovel(918202, 200, 0, "A");
        parametro("VALIDACOMUNICADOVALIDADE", "N");
        // This notice type uses tipoFiltro G, while the simulation tests use N, and the same value
        // is repeated in the map sent with the request.
        Map<String, Object> tipo = Map.of("id", api.post("/api/tipo-notificacao-comunicado", Map.of("descricao",
                "Notificação de imóveis", "tipoFiltro", "G")).ok().path("id").asLong(), "tipoFiltro", "G");
        // A mutable map, so the filter can be swapped for the second request below.
        Map<String, Object> pedido = new java.util.HashMap<>(Map.of("usuario", "TESTE", "descricao", "Imóveis 918201-918202",
                "dataGeracao", LocalDate.now().toString(), "dataValidade", LocalDate.now().plusMonths(1).toString(),
                "tipoNotificacao", tipo, "tipoComunicadoGeracaoManual", "CADASTRO_IMOBILIARIO"));
        // The dynamic filter selects the general-register numbers IN the two imóveis just created.
        pedido.put("filtrosCamposDinamicos", java.util.List.of(Map.of("campo", Map.of("tabela", "TRIBCADASTROGERAL",
                "nome", "CADASTROGERAL", "tipo", "INTEIRO"), "operador", "IN", "valor", "918201,918202")));

        api.post("/api/comunicados/gerar", pedido).ok();

        completed(JobType.COMUNICADO_GERACAO_MANUAL);
        long comunicado = jdbc.queryForObject("select idcomunicado from tribcomunicado where descricao = ?", Long.class,
                "Imóveis 918201-918202");
        assertThat(jdbc.queryForList("select cadastrogeral from tribcomunicadocadastro where idcomunicado = ? "
                + "order by cadastrogeral", Long.class, comunicado)).containsExactly(918201L, 918202L);

        // 918299 is a number this test never registers, and the assertion expects the filter to
        // select nothing, so generation is refused.
        pedido.put("filtrosCamposDinamicos", java.util.List.of(Map.of("campo", Map.of("tabela", "TRIBCADASTROGERAL",
                "nome", "CADASTROGERAL", "tipo", "INTEIRO"), "operador", "IGUAL", "valor", "918299")));
        assertThat(api.post("/api/comunicados/gerar", pedido).body())
                .contains("Não há cadastros para gerar comunicado com os filtros escolhidos");
    }
}
