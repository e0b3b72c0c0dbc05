package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/**
 * Group 55 (WebISS): the blocked debts file (registro 312) of a day is downloaded from WebISS (stand-in) and each
 * record kept and turned into a debt of the taxpayer's register on the dívida configured for its tributo and origin;
 * a record without competence is refused with its inconsistency, and so is one with an impossible due date.
 * Reprocessing the file runs again only the records still without a debt: once the date is corrected, that one gets
 * its debt, and the first keeps its own.
 * <p>The day is a random one of 1990-2009 not imported yet, so it is never RotinasWebIssTest's (two days ago); the
 * tasks this test starts are removed at the end, as RotinasWebIssTest counts the tasks of this kind.
 */
class WebIssBloqueadosTest extends DebitosTest {

    @Test
    void blockedDebtsFileIsImportedAndReprocessed() throws Exception {
        entidadePrincipal();
        if (jdbc.queryForObject("select count(*) from tribwebissparametro", Long.class) == 0) {
            jdbc.update("insert into tribwebissparametro (id, urlacesso, token) values (1, ?, ?)",
                    STUBS.get("webiss.stand-in.url"), STUBS.get("webiss.stand-in.token"));
        }
        Long diaVencimento = jdbc.queryForObject("select diavencimento from tribwebissparametro where id = 1",
                Long.class);
        long tarefas = jdbc.queryForObject("select coalesce(max(id), 0) from tarefaassincrona", Long.class);
        try {
            jdbc.update("update tribwebissparametro set diavencimento = 10 where id = 1");
            String tributo = "W" + ThreadLocalRandom.current().nextInt(1000, 10_000);
            long divida = novaDivida(tributo, "ISS WebISS bloqueado");
            jdbc.update("update tribguiarecolhimentoreceita set receitapadrao = true where guiarecolhimento = ? and"
                    + " exercicio = ?", divida, EXERCICIO);
            long tributoWebIss = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
            jdbc.update("insert into tribwebisstributoorigem (id, tributo, origem, guiarecolhimento) values ((select"
                    + " coalesce(max(id), 0) + 1 from tribwebisstributoorigem), ?, 7, ?)", tributoWebIss, divida);
            String cnpj = cnpj();
            cadastroAvulso("Prestadora Bloqueada Ltda", cnpj);

            LocalDate dia;
            do {
                dia = LocalDate.of(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(7300));
            } while (jdbc.queryForObject("select count(*) from tribwebissarquivo where datainicioconsulta = ? and"
                    + " tiporegistro = '312'", Long.class, dia) > 0);
            String registro = "|312|" + cnpj + "|55|" + tributoWebIss + "|7|1|";
            Path pasta = Files.createDirectories(Path.of(STUBS.get("webiss.stand-in.dir"), "312"));
            Files.write(pasta.resolve(dia + ".txt"), List.of("0|000|" + dia.format(DateTimeFormatter.BASIC_ISO_DATE),
                    "1" + registro + EXERCICIO + "|1|BRL|100.00|80.00|" + EXERCICIO + "0210",
                    "2" + registro + "||BRL|100.00|100.00|",
                    "3" + registro + EXERCICIO + "|2|BRL|50.00|50.00|" + EXERCICIO + "0230"), StandardCharsets.UTF_8);

            api.get("/api/webiss/importar-arquivo-debitos-bloqueados?dataBloqueio=" + dia).ok();
            long arquivo = arquivo(dia);
            List<Map<String, Object>> importados = registros(arquivo);
            assertThat(importados).extracting(r -> r.get("inconsistencia"))
                    .containsExactly(null, "ANO_OU_MES_COMPETENCIA_NULO", "DATA_VENCIMENTO_INVALIDA");
            Object debito = importados.get(0).get("iddebito");
            assertThat(debito).isNotNull();
            assertThat(jdbc.queryForObject("select count(*) from tribdebito where iddebito = ?", Long.class, debito))
                    .isEqualTo(1);

            jdbc.update("update tribwebissregistro312 set datavencimento = ? where idarquivo = ? and numlinha = 3",
                    EXERCICIO + "0228", arquivo);
            api.get("/api/webiss/reprocessar-arquivo/312/" + arquivo).ok();
            List<Map<String, Object>> reprocessados = registros(arquivo);
            assertThat(reprocessados).extracting(r -> r.get("inconsistencia"))
                    .containsExactly(null, "ANO_OU_MES_COMPETENCIA_NULO", null);
            assertThat(reprocessados.get(0).get("iddebito")).isEqualTo(debito);
            assertThat(reprocessados.get(2).get("iddebito")).isNotNull().isNotEqualTo(debito);
        } finally {
            jdbc.update("update tribwebissparametro set diavencimento = ? where id = 1", diaVencimento);
            String minhas = "(select id from tarefaassincrona where id > " + tarefas
                    + " and tipo = 'IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS')";
            jdbc.update("delete from tarefaassincronaexecucao where tarefaassincrona in " + minhas);
            jdbc.update("delete from tarefaassincronaparametro where tarefaassincrona in " + minhas);
            jdbc.update("delete from tarefaassincrona where id in " + minhas);
        }
    }

    private List<Map<String, Object>> registros(long arquivo) {
        return jdbc.queryForList("select inconsistencia, iddebito from tribwebissregistro312 where idarquivo = ?"
                + " order by numlinha", arquivo);
    }

    /** The file of the day, once its three records are processed (each has a debt or an inconsistency). */
    private long arquivo(LocalDate dia) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            List<Long> ids = jdbc.queryForList("select id from tribwebissarquivo where datainicioconsulta = ? and"
                    + " tiporegistro = '312'", Long.class, dia);
            if (!ids.isEmpty() && jdbc.queryForObject("select count(*) from tribwebissregistro312 where idarquivo = ?"
                    + " and (inconsistencia is not null or iddebito is not null)", Long.class, ids.get(0)) == 3) {
                return ids.get(0);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the blocked debts file of " + dia + " was not imported");
    }
}
