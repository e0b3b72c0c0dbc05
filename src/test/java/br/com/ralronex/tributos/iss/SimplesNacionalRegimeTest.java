/*
 * Tests the fiscal regime update of an imported events file. It registers a random inclusion event
 * code, creates a person with an active business register for a random CNPJ, and uploads a
 * one-line events file for that CNPJ's root. The update then runs twice: first with both regime
 * parameters deleted, expecting the error and no period; then with both pointing at newly created
 * regimes, expecting one open period of the non-SIMEI regime. atualizar polls the task execution
 * table because the update runs asynchronously. The parameters' rows are saved before the delete
 * and restored in finally.
 */
package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 56 (Simples Nacional): the fiscal regime update of an imported events file applies each event to the active
 * business registers of its CNPJ root: an inclusion opens, from its effect date, a period of the regime named by the
 * parameter REGIMEFISCALSUPERSIMPLES (REGIMEFISCALSIMEI when the line has a SIMEI option). Without those parameters
 * the update's task ends in error and no period is opened. The file's CNPJ is the root (8 digits), which the
 * registers are matched by.
 */
class SimplesNacionalRegimeTest extends DebitosTest {

    /**
     * Index 0 is the SIMEI parameter and index 1 the Simples one; the posts and the error check
     * below rely on this order.
     */
    private static final List<String> PARAMETROS = List.of("REGIMEFISCALSIMEI", "REGIMEFISCALSUPERSIMPLES");

    @Test
    void inclusionEventOpensTheSimplesRegimePeriod() throws Exception {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Random codes make it unlikely that rows left by earlier runs share this test's event or
        // option number.
        long evento = random.nextLong(100_000, 900_000);
        jdbc.update("insert into tribsupersimplesevento (evento, descricao, tipoevento) values (?, 'Opção', 'I')",
                evento);
        String cnpj = cnpj();
        long iss = empresa(cnpj);
        long opcao = random.nextLong(1_000_000, 9_000_000);
        // The CNPJ column holds only the first 8 digits and the SIMEI column is empty. OPCAO and
        // PROC ADM (PA- plus the same number) are what the period later shows as numero_opcao and
        // processo.
        String arquivo = "CNPJ|EVENTO|UA|EFEITO|FATO|OCORRENCIA|UF|MUNICIPIO|NATUREZA|OPCAO|SIMEI|PROC ADM|PROC JUD|OBS"
                + "|TIPO\n" + cnpj.substring(0, 8) + "|" + evento + "|1|2026-03-01 00:00:00|2026-02-20 00:00:00|"
                + "2026-02-20 10:30:00|PR|7777|2062|" + opcao + "||PA-" + opcao + "||Opção deferida|I\n";
        long id = api.upload("/api/super-simples-eventos/importar", "eventos-" + opcao + ".txt",
                arquivo.getBytes(StandardCharsets.UTF_8)).ok().path("id").asLong();
        // Taken before the delete so that finally can reinsert every saved row with all its
        // columns; if the list is empty, the parameters are simply left deleted.
        List<Map<String, Object>> antes = jdbc.queryForList("select * from parametrogeral where parametro in (?, ?)",
                PARAMETROS.toArray());
        try {
            jdbc.update("delete from parametrogeral where parametro in (?, ?)", PARAMETROS.toArray());
            // The message names the SIMEI parameter even though this line has no SIMEI option.
            assertThat(atualizar(id)).contains("Não foi encontrado cadastro para o parâmetro Código do regime fiscal"
                    + " para SIMEI");
            assertThat(periodos(iss)).isEmpty();

            long simei = regime("SIMEI", true);
            long simples = regime("Simples Nacional", false);
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", PARAMETROS.get(0), "valor",
                    String.valueOf(simei))).ok();
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", PARAMETROS.get(1), "valor",
                    String.valueOf(simples))).ok();
            assertThat(atualizar(id)).isEqualTo("FINALIZADO");
            // The expected row is the Simples regime's id, the line's EFEITO date as start, an
            // open end rendered as null, then the option number and PA- process. With regime
            // 500000 and option 1234567 it reads 500000:<efeito>:null:1234567:PA-1234567.
            assertThat(periodos(iss)).containsExactly(simples + ":2026-03-01:null:" + opcao + ":PA-" + opcao);
        } finally {
            // Deletes whatever the test posted before restoring. Each insert lists the saved row's
            // keys with one placeholder per key, and keySet and values iterate in the same order.
            jdbc.update("delete from parametrogeral where parametro in (?, ?)", PARAMETROS.toArray());
            for (Map<String, Object> linha : antes) {
                jdbc.update("insert into parametrogeral (" + String.join(",", linha.keySet()) + ") values ("
                        + String.join(",", linha.keySet().stream().map(k -> "?").toList()) + ")",
                        linha.values().toArray());
            }
        }
    }

    /** A business register (tipo 2) of a new person of this CNPJ, in an active situation. */
    private long empresa(String cnpj) {
        // The person and situation come from the API; the register rows are inserted directly.
        // Their ids are the current max plus 1000, and idkey also serves as cadastrogeral. The ISS
        // id returned is what periods reference as idcadastro.
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Optante " + cnpj, "cnpjCpf", cnpj)).ok()
                .path("id").asLong();
        long situacao = api.post("/api/situacoes-mobiliario", Map.of("descricao", "Ativa " + cnpj)).ok()
                .path("id").asLong();
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        long iss = jdbc.queryForObject("select coalesce(max(idcadastrogeraliss), 0) + 1000 from tribcadastrogeral",
                Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao, idcadastrogeraliss) values (?, 2, ?, ?, 'N', 'N', current_date, ?)",
                id, id, pessoa, iss);
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral)"
                + " values (?, 2, ?)", id, id);
        // Sequence 1 with atual 'S' makes the new situation the register's current one.
        jdbc.update("insert into tribmobiliariosituacao (idkey, sequencia, tribcadastrogeral_idkey, atual,"
                + " situacaomobiliario, datainclusao) values (?, 1, ?, 'S', ?, current_date)", id, id, situacao);
        return iss;
    }

    /**
     * The random id is both the regime's key and the value stored in the parameter. Appending it
     * to the description keeps the descriptions of repeated runs apart. The post must answer 201.
     */
    private long regime(String descricao, boolean mei) {
        long id = ThreadLocalRandom.current().nextLong(100_000, 900_000);
        api.post("/api/regime-fiscal", Map.of("id", id, "descricao", descricao + " " + id, "issGeraDebito", false,
                "simplesNacional", true, "mei", mei, "aliqZero", false)).expect(HttpStatus.CREATED);
        return id;
    }

    /**
     * Renders each period of the register as one colon-joined string. coalesce turns a missing end
     * date into the text null so the whole string is never null.
     */
    private List<String> periodos(long iss) {
        return jdbc.queryForList("select idregimefiscal || ':' || inicio || ':' || coalesce(cast(\"final\" as text),"
                + " 'null') || ':' || numero_opcao || ':' || processo from tribregimefiscalperiodo where idcadastro = ?",
                String.class, iss);
    }

    /** Runs the update of the file and waits for its task: FINALIZADO, or its error message. */
    private String atualizar(long id) throws InterruptedException {
        // Only executions with an id above this one are considered, so finished runs of the same
        // task type from before this request are ignored.
        long antes = jdbc.queryForObject("select coalesce(max(id), 0) from tarefaassincronaexecucao", Long.class);
        api.post("/api/super-simples-eventos/" + id + "/atualizar-regime-fiscal", null).expect(HttpStatus.ACCEPTED);
        // Polls up to 120 times at 500 ms, about a minute, for an execution of this task type that
        // has datafim set.
        for (int i = 0; i < 120; i++) {
            List<Map<String, Object>> fim = jdbc.queryForList("select e.situacao, e.mensagemerro from"
                    + " tarefaassincronaexecucao e join tarefaassincrona t on t.id = e.tarefaassincrona where e.id > ?"
                    + " and t.tipo = 'ATUALIZACAO_REGIME_FISCAL_SUPER_SIMPLES_EVENTO' and e.datafim is not null", antes);
            if (!fim.isEmpty()) {
                return "ERRO".equals(fim.get(0).get("situacao")) ? String.valueOf(fim.get(0).get("mensagemerro"))
                        : String.valueOf(fim.get(0).get("situacao"));
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the fiscal regime update of file " + id + " did not end");
    }
}
